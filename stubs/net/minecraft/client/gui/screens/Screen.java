// Stand-in for Minecraft's Screen: only the members familiarsmod calls, plus init(...) which Minecraft's
// setScreen uses. Children get the input; renderables are drawn after the screen's own drawing.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public class Screen extends GuiComponent implements GuiEventListener {
    // title
    protected final Component f_96539_;
    // minecraft
    protected Minecraft f_96541_;
    // font
    protected Font f_96547_;
    // width, height
    public int f_96543_;
    public int f_96544_;

    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<AbstractWidget> renderables = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** Opens the screen at the given GUI size: clears its widgets, runs its init, posts InitScreenEvent.Post. */
    public void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        m_7856_();
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.InitScreenEvent.Post(this));
    }

    // init: the screen adds its widgets here.
    protected void m_7856_() {
    }

    // render: draws the renderables.
    public void m_6305_(PoseStack poseStack, int mouseX, int mouseY, float partialTicks) {
        for (AbstractWidget widget : new ArrayList<>(renderables)) {
            widget.m_6305_(poseStack, mouseX, mouseY, partialTicks);
        }
    }

    // renderBackground: a plain dark backdrop, nothing to record.
    public void m_7333_(PoseStack poseStack) {
    }

    // renderTooltip: the text is drawn beside the cursor.
    public void m_96602_(PoseStack poseStack, Component text, int mouseX, int mouseY) {
        f_96547_.m_92763_(poseStack, text, mouseX + 12, mouseY - 12, 0xFFFFFF);
    }

    // renderComponentTooltip: the lines are drawn beside the cursor, one under the other.
    public void m_96597_(PoseStack poseStack, List<Component> lines, int mouseX, int mouseY) {
        for (int i = 0; i < lines.size(); i++) {
            f_96547_.m_92763_(poseStack, lines.get(i), mouseX + 12, mouseY - 12 + i * 10, 0xFFFFFF);
        }
    }

    // addRenderableWidget
    protected <T extends AbstractWidget> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    // addWidget: an input listener that is not drawn by the screen. The mod reaches it by reflection, by this name.
    protected <T extends GuiEventListener> T addWidget(T listener) {
        children.add(listener);
        return listener;
    }

    /** Adds an input listener (drawn too if it is a widget), as the screen events' addListener does. */
    public void addListener(GuiEventListener listener) {
        if (listener instanceof AbstractWidget widget) {
            renderables.add(widget);
        }
        children.add(listener);
    }

    /** Removes an input listener, as the screen events' removeListener does. */
    public void removeListener(GuiEventListener listener) {
        m_169411_(listener);
    }

    // removeWidget
    protected void m_169411_(GuiEventListener listener) {
        renderables.remove(listener);
        children.remove(listener);
        if (focused == listener) {
            focused = null;
        }
    }

    // clearWidgets
    protected void m_169413_() {
        renderables.clear();
        children.clear();
        focused = null;
    }

    /** The screen's input listeners, in the order they were added. */
    public List<GuiEventListener> children() {
        return children;
    }

    // isPauseScreen
    public boolean m_7043_() {
        return true;
    }

    // onClose
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    // removed: the screen was closed or replaced.
    public void m_7861_() {
    }

    // hasShiftDown
    public static boolean m_96638_() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.isKeyHeld(GLFW.GLFW_KEY_LEFT_SHIFT) || minecraft.isKeyHeld(GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    // keyPressed: Escape closes the screen; other keys go to the focused child.
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    // charTyped: to the focused child.
    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        return focused != null && focused.m_5534_(codePoint, modifiers);
    }

    // mouseClicked: the first child that takes the click gets the focus.
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : children) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                focused = child;
                return true;
            }
        }
        return false;
    }

    // mouseReleased: to the child under the cursor.
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        GuiEventListener child = childAt(mouseX, mouseY);
        return child != null && child.m_6348_(mouseX, mouseY, button);
    }

    // mouseDragged: to the focused child.
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && button == 0 && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    // mouseScrolled: to the child under the cursor.
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        GuiEventListener child = childAt(mouseX, mouseY);
        return child != null && child.m_6050_(mouseX, mouseY, delta);
    }

    private GuiEventListener childAt(double mouseX, double mouseY) {
        for (GuiEventListener child : children) {
            if (child.m_5953_(mouseX, mouseY)) {
                return child;
            }
        }
        return null;
    }
}
