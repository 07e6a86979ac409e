/*
 * Drives the free-play song grid, the high-score name form, the record store across two launches
 * and the notice shown when the canvas is hidden. Each check reads GameScreen fields straight
 * after a key when keyPressed changes them at once, and otherwise waits for the frame thread.
 */
package Control;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;

import org.junit.Test;

/** Free play, the high-score name form, saved progress and the interrupt screen. */
public class FreePlayTest extends GameTest {
	private void toSongGrid() throws Exception {
		toThreeRing(false);
		// Free play is button 2 of the three-button ring, and firing it leads to screen state 10.
		turnTo(2);
		key(-5);
		waitFor("song grid", () -> game.screenState == 10);
	}

	@Test
	public void gridMovesWithinUnlockedSongsAndDetailsChooseSceneAndDifficulty() throws Exception {
		game.bestLevel = 4;
		toSongGrid();
		assertEquals(9, game.selectRowStates.length);
		// With bestLevel 4, right then down puts the cursor on 4, and a further right or down
		// leaves it there, so the cursor stays within the unlocked songs.
		key(-4);
		key(-2);
		assertEquals(4, game.selectCursor);
		key(-4);
		assertEquals(4, game.selectCursor);
		key(-2);
		assertEquals(4, game.selectCursor);
		// Up and then two lefts bring the cursor back to 0; the second left does not wrap.
		key(-1);
		key(-3);
		key(-3);
		assertEquals(0, game.selectCursor);
		key(-4);
		key(-4);
		// Firing on cursor 2 opens the details in sub mode 1, where left sets the scene and the
		// row below it sets the difficulty.
		key(-5);
		assertEquals(1, game.selectSubMode);
		key(-3);
		assertEquals(2, game.selectedStage);
		key(-2);
		key(-4);
		key(-4);
		assertEquals(2, game.selectedDifficulty);
		assertEquals(0xD12466, pixel(30, 260));
		key(-7);
		assertEquals(0, game.selectSubMode);
		// After reopening, one right gives difficulty 1, so the song loads the note count from
		// noteCounts[2][1].
		key(-5);
		key(-3);
		key(-2);
		key(-4);
		key(-5);
		waitForSong();
		assertEquals(2, game.selectedLevels[0]);
		assertEquals(2, game.stageType);
		assertEquals(game.noteCounts[2][1], field("noteCount"));
	}

	@Test
	public void newBestScoreAsksForANameThenReturnsToGrid() throws Exception {
		toSongGrid();
		key(-5);
		key(-5);
		waitForSong();
		game.score = 500;
		endSong();
		key(-7);
		waitFor("name form", () -> midlet.display.getCurrent() == midlet.form && game.screenState == 16);
		TextField name = (TextField) open(MainMIDlet.class, "nameField").get(midlet);
		Command ok = (Command) open(MainMIDlet.class, "okCommand").get(midlet);
		// The default name is refused and the form stays open; a typed name closes the form and
		// stores that name with the score 500 in slot 0.
		midlet.commandAction(ok, midlet.form);
		assertEquals("玩家", name.getString());
		assertNotNull(midlet.form);
		name.setString("ABC");
		midlet.commandAction(ok, midlet.form);
		assertNull(midlet.form);
		assertEquals("ABC", game.playerNames[0]);
		assertEquals(500, game.savedInts[1]);
		waitFor("song grid", () -> game.screenState == 10);
	}

	@Test
	public void progressIsSavedAndReadBackOnTheNextStart() throws Exception {
		toMenu(false);
		game.stage = 3;
		game.bestLevel = 5;
		game.savedInts[9] = 4321;
		game.playerNames[4] = "XYZ";
		turnTo(6);
		key(-5);
		key(-6);
		assertEquals(17, game.screenState);
		stopGame();
		// launch does not clear the store, so this start reads what the quit before it wrote.
		launch();
		assertEquals(3, game.stage);
		assertEquals(5, game.bestLevel);
		assertEquals(4321, game.savedInts[9]);
		assertEquals("XYZ", game.playerNames[4]);
	}

	@Test
	public void hiddenCanvasShowsPauseNoticeAndResumesTheSong() throws Exception {
		startSong(1);
		waitFor("some music", () -> game.player.getMediaTime() > 1000000);
		game.hideNotify();
		assertEquals(16, game.screenState);
		assertEquals(Player.PREFETCHED, game.player.getState());
		long at = game.player.getMediaTime();
		key(-5);
		// Fire has no effect on the notice; right soft resumes the song within 0.2 s of where it
		// stopped.
		assertEquals(16, game.screenState);
		key(-7);
		assertEquals(4, game.screenState);
		assertEquals(Player.STARTED, game.player.getState());
		assertEquals(at, game.player.getMediaTime(), 200000);
		key(-6);
		game.hideNotify();
		key(-7);
		// When the canvas was hidden from the pause screen, right soft returns to pause (state 5),
		// and the music stays stopped.
		assertEquals(5, game.screenState);
		assertEquals(Player.PREFETCHED, game.player.getState());
	}
}
