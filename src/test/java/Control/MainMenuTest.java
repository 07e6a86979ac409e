/*
 * Walks from the sound question through the title screen to every button of the main menu ring.
 * Each test presses keys on the live GameScreen, then checks its fields, a painted pixel or the
 * links the emulator was asked to open.
 */
package Control;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The start screen, the title screen and every button of the main menu ring. */
public class MainMenuTest extends GameTest {
	@Test
	public void soundYesReachesTitleWithMusic() throws Exception {
		assertEquals(1, game.screenState);
		toTitle(true);
		assertEquals(60, game.volume);
		waitFor("music playing", () -> game.player != null && game.player.getMediaTime() > 0);
	}

	@Test
	public void soundNoReachesTitleSilent() throws Exception {
		toTitle(false);
		assertEquals(0, game.volume);
		assertEquals(1, GameScreen.volumeFlag);
		// Answering no leaves the volume at 0, sets volumeFlag and creates no player.
		assertNull(game.player);
	}

	@Test
	public void loadingBarShowsDuringTransition() throws Exception {
		key(-6);
		assertEquals(2, game.screenState);
		// State 2 is the loading transition; once transitionTimer reaches 20, the bar colour shows
		// at (30, 300).
		waitFor("progress", () -> game.transitionTimer >= 20);
		assertEquals(0xFF9200, pixel(30, 300));
	}

	@Test
	public void titleAnimatesThenFireSkipsAndOpensMenu() throws Exception {
		toTitle(false);
		int frame = game.topAnim[0][2];
		waitFor("title animation", () -> game.topAnim[0][2] != frame);
		assertEquals(0, game.topAnim[0][4]);
		// The first fire skips the title animation: it sets row 0's flag and copies element 2 of
		// row 4 into element 0. The second fire opens the menu.
		key(-5);
		assertEquals(1, game.topAnim[0][4]);
		assertEquals(game.topAnim[4][2], game.topAnim[4][0]);
		key(-5);
		waitFor("main menu", () -> game.screenState == 3);
	}

	@Test
	public void ringExpandsTurnsAndSwitchesToThreeButtons() throws Exception {
		toMenu(false);
		// The ring keeps eight orbit positions, with neighbours 90 px apart to within 1.5 px.
		assertEquals(8, game.orbitPositions.length);
		int dx = game.orbitPositions[1][0] - game.orbitPositions[0][0];
		int dy = game.orbitPositions[1][1] - game.orbitPositions[0][1];
		assertEquals(90, Math.sqrt(dx * dx + dy * dy), 1.5);
		int angle = game.orbitPositions[1][2];
		// Right changes menuIndex at once while the frame thread turns the ring; when
		// moveDirection is back to -1, slot 1's angle is 50 lower.
		key(-4);
		assertEquals(1, game.menuIndex);
		waitFor("turn", () -> game.moveDirection == -1);
		assertEquals(angle - 50, game.orbitPositions[1][2]);
		key(-3);
		waitFor("turn back", () -> game.moveDirection == -1);
		assertEquals(0, game.menuIndex);
		key(-5);
		waitFor("three-button ring", () -> game.variant == 1 && game.pendingAnim == -1);
		assertEquals(4, game.orbitPositions.length);
		key(-7);
		waitFor("seven-button ring", () -> game.variant == 0 && game.pendingAnim == -1);
		assertEquals(8, game.orbitPositions.length);
	}

	@Test
	public void recordsWalkThroughNineSongs() throws Exception {
		toMenu(false);
		turnTo(1);
		key(-5);
		assertEquals(1, game.menuLevel);
		assertEquals(0xD12466, pixel(120, 250));
		for (int i = 1; i <= 9; i++) {
			key(-4);
			// Nine rights from record 0 run through 1..8 and wrap to 0, and a left from 0 wraps to
			// 8.
			assertEquals(i % 9, game.subMenuIndex);
		}
		key(-3);
		assertEquals(8, game.subMenuIndex);
		game.paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
		key(-7);
		assertEquals(0, game.menuLevel);
	}

	@Test
	public void settingsStopAndRestartMusic() throws Exception {
		toMenu(true);
		turnTo(2);
		key(-5);
		assertEquals(2, game.menuLevel);
		key(-4);
		assertEquals(80, game.volume);
		// The volume moves in steps of 20, so 60 goes to 80; four lefts take it 80, 60, 40, 20, 0
		// and set volumeFlag. Leaving the settings at 0 drops the player.
		for (int i = 0; i < 4; i++) key(-3);
		assertEquals(0, game.volume);
		assertEquals(1, GameScreen.volumeFlag);
		key(-7);
		assertNull(game.player);
		key(-5);
		key(-4);
		assertEquals(20, game.volume);
		assertEquals(0, GameScreen.volumeFlag);
		waitFor("music again", () -> game.player != null && game.player.getMediaTime() > 0);
	}

	@Test
	public void helpPagesThroughAllPages() throws Exception {
		toMenu(false);
		turnTo(3);
		key(-5);
		assertEquals(3, game.menuLevel);
		assertTrue(game.totalPages >= 2);
		// Two presses more than there are pages check that the offset stops at the last page and
		// at 0.
		for (int i = 0; i < game.totalPages + 2; i++) key(-4);
		assertEquals(game.totalPages - 1, game.textPageOffset);
		for (int i = 0; i < game.totalPages + 2; i++) key(-3);
		assertEquals(0, game.textPageOffset);
		game.paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
	}

	@Test
	public void aboutOpensAndCloses() throws Exception {
		toMenu(false);
		turnTo(4);
		key(-5);
		assertEquals(4, game.menuLevel);
		assertEquals(0xD12466, pixel(30, 220));
		key(-7);
		assertEquals(0, game.menuLevel);
	}

	@Test
	public void moreGamesRequestsTheLinkAndGoesOn() throws Exception {
		toMenu(false);
		turnTo(5);
		key(-5);
		assertEquals(1, requests.size());
		assertEquals(3, game.screenState);
		assertEquals(0, game.menuLevel);
	}

	@Test
	public void quitSavesAndShowsExitScreen() throws Exception {
		toMenu(false);
		turnTo(6);
		key(-5);
		assertEquals(1, game.dialogType);
		game.bestLevel = 3;
		// Confirming quit writes bestLevel into byte 1 of record 1 before the exit screen shows;
		// left soft there asks for one link.
		key(-6);
		assertEquals(17, game.screenState);
		RecordStore rs = RecordStore.openRecordStore("Nova", false);
		assertEquals(3, rs.getRecord(1)[1]);
		rs.closeRecordStore();
		key(-6);
		assertEquals(1, requests.size());
	}
}
