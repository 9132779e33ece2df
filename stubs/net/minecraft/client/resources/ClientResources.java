// Stand-in for the client's resource manager: resources are the classpath's assets/<namespace>/<path> files.
package net.minecraft.client.resources;

import net.minecraft.resources.ResourceLocation;

public class ClientResources {
    // hasResource
    public boolean m_7165_(ResourceLocation location) {
        String name = "assets/" + location.m_135827_() + "/" + location.m_135815_();
        return ClientResources.class.getClassLoader().getResource(name) != null;
    }
}
