package Control;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;

/**
 * Brings MicroEmulator up headless once per JVM and starts the game as the host does: a new
 * MainMIDlet, whose GameScreen runs its own frame thread.
 */
public abstract class GameTest {
	static final List<String> requests = new ArrayList<String>();
	private static boolean deviceUp;
	MainMIDlet midlet;
	GameScreen game;

	static synchronized void bringUpDevice() {
		if (deviceUp) return;
		org.microemu.EmulatorContext ctx = new org.microemu.EmulatorContext() {
			final org.microemu.DisplayComponent dc = new org.microemu.app.ui.noui.NoUiDisplayComponent();
			final org.microemu.device.InputMethod im = new org.microemu.device.j2se.J2SEInputMethod();
			final org.microemu.device.DeviceDisplay dd = new org.microemu.device.j2se.J2SEDeviceDisplay(this);
			final org.microemu.device.FontManager fm = new org.microemu.device.j2se.J2SEFontManager();
			public org.microemu.DisplayComponent getDisplayComponent() { return dc; }
			public org.microemu.device.InputMethod getDeviceInputMethod() { return im; }
			public org.microemu.device.DeviceDisplay getDeviceDisplay() { return dd; }
			public org.microemu.device.FontManager getDeviceFontManager() { return fm; }
			public java.io.InputStream getResourceAsStream(String n) { return getClass().getResourceAsStream(n); }
			public boolean platformRequest(String url) { requests.add(url); return false; }
		};
		org.microemu.app.Common common = new org.microemu.app.Common(ctx);
		common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320")),
				new org.microemu.app.util.DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				org.microemu.device.j2se.J2SEDevice.class);
		deviceUp = true;
	}

	@Before
	public void startGame() throws Exception {
		bringUpDevice();
		try {
			RecordStore.deleteRecordStore("Nova");
		} catch (Exception e) {
		}
		GameScreen.volumeFlag = 0;
		requests.clear();
		launch();
	}

	/** Starts the game as the host does; the store is read as on any start. */
	void launch() throws Exception {
		midlet = new MainMIDlet();
		MIDletBridge.setCurrentMIDlet(midlet);
		midlet.startApp();
		game = (GameScreen) open(MainMIDlet.class, "canvas").get(midlet);
	}

	@After
	public void stopGame() throws Exception {
		open(GameScreen.class, "running").setBoolean(game, false);
		game.playing = false;
		if (game.player != null) game.player.close();
	}

	/** Reads a private counter of the game, such as perfectCount or lives. */
	int field(String name) throws Exception {
		return open(GameScreen.class, name).getInt(game);
	}

	void setField(String name, int value) throws Exception {
		open(GameScreen.class, name).setInt(game, value);
	}

	/** A private field of the game's classes, made readable. */
	static Field open(Class<?> owner, String name) throws Exception {
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Waits for the frame thread to bring the condition about. */
	static void waitFor(String what, Condition c) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!c.holds()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(1);
		}
	}

	void key(int code) {
		game.keyPressed(code);
	}

	/** Answers the sound question and waits for the title screen. */
	void toTitle(boolean sound) throws Exception {
		key(sound ? -6 : -7);
		waitFor("title screen", () -> game.screenState == 11);
	}

	/** Goes through the title screen to the expanded main menu ring. */
	void toMenu(boolean sound) throws Exception {
		toTitle(sound);
		key(-5);
		key(-5);
		waitFor("main menu", () -> game.screenState == 3 && game.pendingAnim == -1);
	}

	/** Turns the ring to the button and waits for the turn to end. */
	void turnTo(int button) throws Exception {
		while (game.menuIndex != button) {
			key(-4);
			waitFor("ring turned", () -> game.moveDirection == -1);
		}
	}

	/** Opens the three-button ring (continue, new game, free play) from the main menu. */
	void toThreeRing(boolean sound) throws Exception {
		toMenu(sound);
		key(-5);
		waitFor("three-button ring", () -> game.variant == 1 && game.pendingAnim == -1);
	}

	/** Fires through the story dialog until the song has loaded and its entry animation ran. */
	void fireToSong() throws Exception {
		waitFor("story", () -> game.screenState == 9 && game.introState == -1);
		while (game.screenState == 9) {
			key(-5);
			Thread.sleep(5);
		}
		waitForSong();
	}

	/** Waits for the song's entry animation to end and its music to start. */
	void waitForSong() throws Exception {
		waitFor("song playing", () -> game.screenState == 4 && game.songStarted == 1 && game.player != null
				&& game.player.getState() == javax.microedition.media.Player.STARTED);
	}

	/** Moves the music to half a second before the song's end and waits for the results. */
	void endSong() throws Exception {
		game.player.setMediaTime((field("songLength") - 5) * 100000L);
		waitFor("results", () -> game.screenState == 8);
	}

	/** Waits for a falling note to be centred on y, then hits its lane's key. */
	void hitAt(int y) throws Exception {
		final int[] lane = new int[1];
		waitFor("note at " + y, () -> {
			for (int i = 0; i < game.fallingItems.size(); i++) {
				FrameAnimator note = (FrameAnimator) game.fallingItems.elementAt(i);
				lane[0] = note.lane;
				if (note.phase == 0 && note.y + note.height / 2 == y) return true;
			}
			return false;
		});
		key(52 + lane[0]);
	}

	/** Continues the story at the stage and fires through its dialog to the first song. */
	void startSong(int stage) throws Exception {
		toThreeRing(false);
		game.stage = (byte) stage;
		key(-5);
		fireToSong();
	}

	/** The pixel of the frame the host painted last, in step with the game's frame thread. */
	static int shown(int x, int y) {
		return ((java.awt.image.BufferedImage) ((org.microemu.device.j2se.J2SEMutableImage) org.microemu.device.DeviceFactory
				.getDevice().getDeviceDisplay().getDisplayImage()).getImage()).getRGB(x, y) & 0xFFFFFF;
	}

	/** Paints the current screen as the host would and returns the frame. */
	int pixel(int x, int y) {
		Image img = Image.createImage(240, 320);
		game.paint(img.getGraphics());
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}
}
