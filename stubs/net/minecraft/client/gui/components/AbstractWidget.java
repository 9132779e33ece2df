// Stand-in for Minecraft's AbstractWidget: only the members familiarsmod calls.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

public class AbstractWidget extends GuiComponent implements GuiEventListener {
    // x, y, width, height
    public int f_93620_;
    public int f_93621_;
    public int f_93618_;
    public int f_93619_;
    // active
    public boolean f_93623_ = true;
    // visible
    public boolean f_93624_ = true;
    // isHovered: whether the cursor was over the widget when it was last drawn
    protected boolean f_93622_;
    private Component message;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.f_93620_ = x;
        this.f_93621_ = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    // render: notes whether the cursor is over it, then draws it.
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
        if (!f_93624_) {
            return;
        }
        f_93622_ = inside(mouseX, mouseY);
        m_6303_(poseStack, mouseX, mouseY, partialTicks);
    }

    // renderButton: the label centred on the widget (grey when inactive), then its tooltip when hovered.
    public void m_6303_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
        m_93215_(poseStack, Minecraft.m_91087_().f_91062_, message, f_93620_ + f_93618_ / 2,
                f_93621_ + (f_93619_ - 8) / 2, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
        if (m_198029_()) {
            m_7428_(poseStack, mouseX, mouseY);
        }
    }

    // renderToolTip: none by default.
    public void m_7428_(PoseStack poseStack, int mouseX, int mouseY) {
    }

    // isHoveredOrFocused
    public boolean m_198029_() {
        return f_93622_;
    }

    // getMessage
    public Component m_6035_() {
        return message;
    }

    // setMessage
    public void m_93666_(Component newMessage) {
        this.message = newMessage;
    }

    // getHeight
    public int m_93694_() {
        return f_93619_;
    }

    // mouseClicked: a left click on an active, visible widget clicks it.
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (f_93623_ && f_93624_ && button == 0 && inside(mouseX, mouseY)) {
            m_7435_(Minecraft.m_91087_().m_91106_());
            onClick(mouseX, mouseY);
            return true;
        }
        return false;
    }

    // isMouseOver
    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && inside(mouseX, mouseY);
    }

    // playDownSound
    public void m_7435_(SoundManager soundManager) {
    }

    // updateNarration: there is no narrator.
    public void m_142291_(NarrationElementOutput output) {
    }

    /** What a click does; nothing for a plain widget. */
    public void onClick(double mouseX, double mouseY) {
    }

    private boolean inside(double mouseX, double mouseY) {
        return mouseX >= f_93620_ && mouseY >= f_93621_ && mouseX < f_93620_ + f_93618_ && mouseY < f_93621_ + f_93619_;
    }
}
