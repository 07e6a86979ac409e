/*
 * Runs a new game through its opening and the typed story dialog, each tutorial practice, a
 * stage's songs and results, the fail and clear screens, and continuing from a save. Story is
 * screen state 9 and practice is state 12; each practice's kind is read from stageKinds at
 * stageKindIndex.
 */
package Control;

import static org.junit.Assert.*;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** New game, the opening, the story dialog, the tutorial, songs, pause, results and clear. */
public class StoryTest extends GameTest {
	/** Starts a new game from the three-button ring and waits for the stage-0 opening. */
	private void newGame(boolean sound) throws Exception {
		toThreeRing(sound);
		turnTo(1);
		key(-5);
		// New game first asks for confirmation in dialog 5, and left soft confirms.
		assertEquals(5, game.dialogType);
		key(-6);
		waitFor("opening", () -> game.screenState == 9);
	}

	@Test
	public void openingPlaysItsPhasesAndSkips() throws Exception {
		newGame(true);
		// The opening moves through introState 0 (snow and texts), then 1 (a picture that slides
		// and fades to white), then 2 (bars). Right soft skips to -1, frees the particles and
		// starts the story music.
		assertEquals(0, game.introState);
		assertNotNull(game.introParticles);
		Shot flake = (Shot) game.introParticles.items.elementAt(0);
		int y = flake.posY;
		waitFor("snow falls", () -> flake.posY != y);
		waitFor("texts", () -> game.introIndex == 2);
		waitFor("picture", () -> game.introState == 1);
		waitFor("picture slides", () -> game.introIndex > 3);
		waitFor("fade to white", () -> game.introState == 1 && game.introTimer == 3 && shown(120, 160) == 0xFFFFFF);
		waitFor("bars", () -> game.introState == 2);
		key(-7);
		assertEquals(-1, game.introState);
		assertNull(game.introParticles);
		waitFor("story music", () -> game.player != null && game.player.getMediaTime() > 0);
	}

	@Test
	public void dialogTypesThenFireCompletesAndAdvances() throws Exception {
		newGame(false);
		key(-7);
		waitFor("head in and typing", () -> game.helpSubIndex == 2 && game.charPos > 1);
		assertEquals(0, game.helpKinds[game.helpIndex]);
		assertNotEquals("the text box is translucent", 0, pixel(230, 312));
		int length = game.helpLines[game.linePos].length();
		assertTrue(game.charPos < length);
		// Fire during typing shows the whole line at once; the next fire resets charPos to 0 and
		// moves on to the next line or entry.
		key(-5);
		assertEquals(length, game.charPos);
		int entry = game.helpIndex, line = game.linePos;
		key(-5);
		assertEquals(0, game.charPos);
		assertTrue(game.helpIndex == entry + 1 || game.linePos == line + 1);
	}

	/** Fires through the dialog until a practice screen opens. */
	private void fireToPractice(int kind) throws Exception {
		while (game.screenState == 9) {
			key(-5);
			Thread.sleep(5);
		}
		assertEquals(12, game.screenState);
		assertEquals(kind, game.stageKinds[game.stageKindIndex]);
	}

	@Test
	public void tutorialRunsEachPracticeThenTheFirstSong() throws Exception {
		newGame(false);
		key(-7);
		fireToPractice(5);
		// Practice kind 5 ends on key 49, the key '1'.
		key(49);
		assertEquals(9, game.screenState);
		fireToPractice(6);
		// In kind 6, a note that passes 260 unhit returns to the top without counting as a spawn;
		// three notes hit at 272 end the practice with three perfects.
		waitFor("missed note comes back", () -> game.fallingItems.size() == 1
				&& ((FrameAnimator) game.fallingItems.elementAt(0)).y > 260);
		waitFor("back at the top", () -> ((FrameAnimator) game.fallingItems.elementAt(0)).y < 180);
		assertEquals(0, game.spawnCount);
		for (int lane = 0; lane < 3; lane++) hitAt(272);
		waitFor("dialog", () -> game.screenState == 9);
		assertEquals(3, field("perfectCount"));
		fireToPractice(7);
		// In kind 7, key 0 plays six notes by itself, so perfects rise from 3 to 9.
		key(48);
		waitFor("six notes played", () -> game.screenState == 9);
		assertEquals(9, field("perfectCount"));
		fireToPractice(8);
		// Kind 8 opens in show time. Once the meter empties, the loop hits each note centred on
		// 272 until the practice ends, and then the first song loads at level 0.
		assertEquals(0, game.noteMode);
		waitFor("meter empty", () -> game.noteMode == 1);
		while (game.screenState == 12) {
			for (int i = 0; i < game.fallingItems.size(); i++) {
				FrameAnimator note = (FrameAnimator) game.fallingItems.elementAt(i);
				if (note.y + note.height / 2 == 272) key(52 + note.lane);
			}
			Thread.sleep(1);
		}
		fireToSong();
		assertEquals(0, game.selectedLevels[game.selectedIndex]);
	}

	@Test
	public void resultsCountRateSaveAndGoOnToTheNextSongThenStage() throws Exception {
		startSong(3);
		hitAt(272);
		endSong();
		// One perfect gives results {1, 0, 0, misses, 1, 15} and rating 0, and byte 0 of record 1
		// saves stage 3.
		assertArrayEquals(new int[] {1, 0, 0, field("missCount"), 1, 15}, game.statsSnapshot);
		assertEquals(0, game.rating);
		RecordStore rs = RecordStore.openRecordStore("Nova", false);
		assertEquals(3, rs.getRecord(1)[0]);
		rs.closeRecordStore();
		// Fire goes on to the stage's next song at level 4. A score of 1000000 rates 2, and left
		// soft then opens stage 4's story with bestLevel 4.
		key(-5);
		waitForSong();
		assertEquals(4, game.selectedLevels[game.selectedIndex]);
		game.score = 1000000;
		endSong();
		assertEquals(2, game.rating);
		key(-6);
		waitFor("next stage story", () -> game.screenState == 9);
		assertEquals(4, game.stage);
		assertEquals(4, game.bestLevel);
	}

	@Test
	public void resultsRightSoftKeyReturnsToMainMenu() throws Exception {
		startSong(1);
		endSong();
		key(-7);
		waitFor("main menu", () -> game.screenState == 3);
		assertEquals(1, game.bestLevel);
	}

	@Test
	public void lowRatingLeadsToFailScreenWhoseKeysRetryOrLeave() throws Exception {
		startSong(2);
		endSong();
		// Ending stage 2 with no hits fails it; on the fail screen, left soft retries the same
		// stage and right soft leaves for the main menu.
		assertEquals(1, game.failFlag);
		key(-7);
		waitFor("fail screen", () -> game.screenState == 7);
		key(-6);
		waitFor("stage again", () -> game.screenState == 9);
		assertEquals(2, game.stage);
		fireToSong();
		key(-7);
		waitFor("results", () -> game.screenState == 8);
		key(-7);
		waitFor("fail screen", () -> game.screenState == 7);
		key(-7);
		waitFor("main menu", () -> game.screenState == 3);
	}

	@Test
	public void clearScreenScrollsUnlocksAllAndRestartsStory() throws Exception {
		startSong(5);
		game.score = 1000000;
		// Rating 2 on stage 5 leads to the clear screen, which raises bestLevel to 8 and resets
		// stage to 0.
		endSong();
		key(-7);
		waitFor("clear screen", () -> game.screenState == 6);
		assertEquals(8, game.bestLevel);
		assertEquals(0, game.stage);
		waitFor("text scrolls", () -> game.modeCounter > 0);
		key(-7);
		waitFor("main menu", () -> game.screenState == 3);
	}

	@Test
	public void continueResumesTheSavedStageOrSaysNoSave() throws Exception {
		toThreeRing(false);
		key(-5);
		// Continue without a save shows notice 6, which closes by itself; with stage 2 set,
		// continue skips the opening and loads level 2.
		assertEquals(6, game.dialogType);
		waitFor("notice gone", () -> game.dialogType == -1);
		game.stage = 2;
		key(-5);
		waitFor("story", () -> game.screenState == 9);
		assertEquals(-1, game.introState);
		assertEquals(2, game.selectedLevels[0]);
	}
}
