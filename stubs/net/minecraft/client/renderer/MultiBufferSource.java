// Stand-in for Minecraft's MultiBufferSource: only the members familiarsmod calls. Nothing is drawn.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    class BufferSource implements MultiBufferSource {
        // endBatch
        public void m_109911_() {
        }
    }
}
