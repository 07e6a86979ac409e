package Control;

import javax.microedition.lcdui.Graphics;

/**
 * The first screen, which asks whether to play sound, and the exit screen. GameScreen calls the
 * static methods in states 1 and 17; the constructor keeps the screen they act on.
 */
public final class MenuScreen {
	private static GameScreen screen;

	public MenuScreen(GameScreen owner) {
		screen = owner;
	}

	/** 绘制声音选择画面 */
	public static void paint(Graphics g) {
		Draw.drawOutlinedText(g, "是否开启声音？", Draw.screenWidth / 2, Draw.screenHeight / 2 - 20, Graphics.HCENTER | Graphics.TOP, 0x000000, 0xFFFFFF, Draw.smallFont);
		Draw.drawOutlinedText(g, "是", 4, Draw.screenHeight, Graphics.LEFT | Graphics.BOTTOM, 0xCC6503, 0xFFFFFF, Draw.smallFont);
		Draw.drawOutlinedText(g, "否", Draw.screenWidth - 6, Draw.screenHeight, Graphics.RIGHT | Graphics.BOTTOM, 0xCC6503, 0xFFFFFF, Draw.smallFont);
	}

	/**
	 * -6 turns sound on at volume 60, -7 leaves the volume at 0 and turns music off; both go on
	 * to the title screen.
	 */
	public static void handleKey(int keyCode) {
		if (keyCode == -6) {
			screen.volume = 60;
		} else if (keyCode == -7) {
			screen.volume = 0;
			GameScreen.volumeFlag = 1;
		} else {
			return;
		}
		screen.setPendingAction((byte) 11, (byte) 11, (byte) 1);
	}

	/** 绘制退出画面: 左软键更多游戏并退出, 右软键退出 */
	public static void paintExit(Graphics g) {
		Draw.drawOutlinedText(g, "更多游戏", 4, Draw.screenHeight, Graphics.LEFT | Graphics.BOTTOM, 0xCC6503, 0xFFFFFF, Draw.smallFont);
		Draw.drawOutlinedText(g, "退出", Draw.screenWidth - 6, Draw.screenHeight, Graphics.RIGHT | Graphics.BOTTOM, 0xCC6503, 0xFFFFFF, Draw.smallFont);
	}
}
