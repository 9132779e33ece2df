// Stand-in for Minecraft's Minecraft: only the members familiarsmod calls, plus plain methods the launcher drives
// (tickClient, renderFrame, key and mouse input, setPlayer/setLevel, lastFrameText).
package net.minecraft.client;

import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.resources.ClientResources;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    // player (in singleplayer the server's own player object)
    public Player f_91074_;
    // level (the server's level)
    public Level f_91073_;
    // screen (the open screen, or null)
    public Screen f_91080_;
    // font
    public final Font f_91062_ = new Font();
    // mouseHandler
    public final MouseHandler f_91067_ = new MouseHandler();
    // options
    public final Options f_91066_ = new Options();
    // gameRenderer
    public final GameRenderer f_91063_ = new GameRenderer();

    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final ClientResources resources = new ClientResources();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Set<Integer> heldKeys = new HashSet<>();

    private Minecraft() {
    }

    // getInstance
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    // getWindow
    public Window m_91268_() {
        return window;
    }

    // getSoundManager
    public SoundManager m_91106_() {
        return soundManager;
    }

    // getResourceManager
    public ClientResources m_91098_() {
        return resources;
    }

    // getEntityRenderDispatcher
    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    // renderBuffers
    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    // getFrameTime: frames are drawn right after a tick, so no partial tick has passed.
    public float m_91296_() {
        return 0.0F;
    }

    // isPaused: singleplayer pauses while a pause screen is open.
    public boolean m_91104_() {
        return f_91080_ != null && f_91080_.m_7043_();
    }

    // Queues a task for the client's next tick.
    public void execute(Runnable task) {
        tasks.add(task);
    }

    // tell: queues a task for the client's next tick.
    public void m_6937_(Runnable task) {
        tasks.add(task);
    }

    // setScreen: closes the open screen and opens (and initialises) the new one; null just closes.
    public void m_91152_(Screen screen) {
        if (f_91080_ != null) {
            f_91080_.m_7861_();
        }
        f_91080_ = screen;
        if (screen != null) {
            KeyMapping.releaseAll();
            screen.init(this, window.m_85445_(), window.m_85446_());
        }
    }

    public void setPlayer(Player player) {
        this.f_91074_ = player;
    }

    public void setLevel(Level level) {
        this.f_91073_ = level;
    }

    /** The client tick: runs the tasks queued before it (later ones wait a tick), then posts ClientTickEvent START, END. */
    public void tickClient() {
        for (int n = tasks.size(); n > 0; n--) {
            tasks.poll().run();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** One frame: the HUD (RenderGameOverlayEvent.Post ALL), then the open screen and its DrawScreenEvent.Post. */
    public void renderFrame() {
        f_91062_.beginFrame();
        PoseStack poseStack = new PoseStack();
        float partialTicks = m_91296_();
        if (f_91074_ != null) {
            MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Post(poseStack, window,
                    RenderGameOverlayEvent.ElementType.ALL));
        }
        Screen screen = f_91080_;
        if (screen != null) {
            int mouseX = (int) guiMouseX();
            int mouseY = (int) guiMouseY();
            screen.m_6305_(poseStack, mouseX, mouseY, partialTicks);
            MinecraftForge.EVENT_BUS.post(
                    new ScreenEvent.DrawScreenEvent.Post(screen, poseStack, mouseX, mouseY, partialTicks));
        }
    }

    /** The text the font drew in the last frame. */
    public List<Font.DrawnText> lastFrameText() {
        return f_91062_.lastFrame();
    }

    /** A key goes down: the open screen gets it, otherwise the key mappings do. */
    public void keyDown(int key) {
        heldKeys.add(key);
        if (f_91080_ != null) {
            f_91080_.m_7933_(key, 0, 0);
        } else {
            KeyMapping.set(key, true);
        }
    }

    /** A key comes up. */
    public void keyUp(int key) {
        heldKeys.remove(key);
        KeyMapping.set(key, false);
    }

    public boolean isKeyHeld(int key) {
        return heldKeys.contains(key);
    }

    /** Characters typed on the open screen. */
    public void typeText(String text) {
        for (char c : text.toCharArray()) {
            if (f_91080_ != null) {
                f_91080_.m_5534_(c, 0);
            }
        }
    }

    /** Moves the cursor to a point in GUI coordinates. */
    public void moveMouse(double guiX, double guiY) {
        f_91067_.setPosition(guiX * window.m_85449_(), guiY * window.m_85449_());
    }

    /**
     * A click (press and release) at a point in GUI coordinates. As in the game, a frame is drawn with the
     * cursor there before the button goes down, so widgets know they are hovered.
     */
    public void clickMouse(double guiX, double guiY, int button) {
        moveMouse(guiX, guiY);
        renderFrame();
        if (f_91080_ != null) {
            f_91080_.m_6375_(guiX, guiY, button);
        }
        if (f_91080_ != null) {
            f_91080_.m_6348_(guiX, guiY, button);
        }
    }

    /** The wheel turned by delta at a point in GUI coordinates. */
    public void scrollMouse(double guiX, double guiY, double delta) {
        moveMouse(guiX, guiY);
        if (f_91080_ != null) {
            f_91080_.m_6050_(guiX, guiY, delta);
        }
    }

    private double guiMouseX() {
        return f_91067_.m_91589_() * window.m_85445_() / window.m_85441_();
    }

    private double guiMouseY() {
        return f_91067_.m_91594_() * window.m_85446_() / window.m_85442_();
    }
}
