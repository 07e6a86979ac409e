/*
 * Plays stage 1's first song and checks how notes are judged by their centre y, the score, combo
 * and meter, misses and lives, show time on key 0, and the pause menu. Lane keys are 52 + lane,
 * which are the keys '4' to '6'.
 */
package Control;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/** Playing a song: the notes, the judgement, misses, lives, show time, giving up and pausing. */
public class SongTest extends GameTest {
	@Test
	public void notesFallOnTheBeatsAndTheSongEndsInResults() throws Exception {
		startSong(1);
		assertEquals(1, game.stageStarted);
		waitFor("first note", () -> game.fallingItems.size() > 0);
		assertTrue(game.songTime >= 20);
		// A note centred on 272 is perfect, giving combo 1 and score 15; the results keep the
		// perfect count at index 0 and the score at index 5.
		hitAt(272);
		assertEquals(1, field("perfectCount"));
		assertEquals(1, game.currentCombo);
		assertEquals(15, game.score);
		waitFor("judgement image", () -> game.noteAction >= 0);
		endSong();
		assertEquals(1, game.statsSnapshot[0]);
		assertEquals(15, game.statsSnapshot[5]);
	}

	@Test
	public void judgementFollowsTheNotePosition() throws Exception {
		startSong(1);
		waitFor("first note", () -> game.fallingItems.size() > 0);
		// Lane keys pressed with no note in reach leave the combo at 0.
		key(52);
		key(53);
		key(54);
		assertEquals(0, game.currentCombo);
		// A centre 15 before 272 is judged good, 10 before is ok, and 5 past is still perfect. All
		// three keep the combo, which ends at 3 with the meter at 6.
		hitAt(257);
		assertEquals(1, field("goodCount"));
		int score = game.score;
		hitAt(262);
		assertEquals(1, field("okCount"));
		assertTrue(game.score > score);
		hitAt(277);
		assertEquals(1, field("perfectCount"));
		assertEquals(3, game.currentCombo);
		assertEquals(6, game.comboMeter);
		// A chart with no 0 after its last beat spawns that beat and goes on.
		game.playing = false;
		((Thread) open(GameScreen.class, "progressThread").get(game)).join();
		open(GameScreen.class, "beatTimes").set(game, new int[] {(int) game.songTime + 10});
		open(GameScreen.class, "beatLanes").set(game, new byte[] {0});
		setField("beatIndex", 0);
		int notes = game.fallingItems.size();
		game.checkBeatSpawn();
		assertEquals(notes + 1, game.fallingItems.size());
	}

	@Test
	public void missesEndTheComboLowerTheMeterThenCostLivesAndFail() throws Exception {
		startSong(1);
		hitAt(272);
		game.comboMeter = 15;
		// A miss ends the combo and takes 10 from the meter, 15 down to 5, with no life lost; in
		// this run a life goes only after the meter has reached 0.
		waitFor("miss", () -> game.currentCombo == 0);
		assertEquals(1, field("missCount"));
		assertEquals(5, game.comboMeter);
		assertEquals(10, field("lives"));
		waitFor("second miss", () -> game.comboMeter == 0);
		assertEquals(10, field("lives"));
		waitFor("life lost", () -> field("lives") == 9);
		setField("lives", 1);
		waitFor("failed", () -> game.failFlag == 1);
		waitFor("results", () -> game.screenState == 8);
	}

	@Test
	public void keyZeroAtAFullMeterStartsShowTime() throws Exception {
		startSong(1);
		game.comboMeter = 99;
		// At meter 99, key 0 leaves noteMode at 1; at 100 it sets noteMode 0, and notes are then
		// hit as perfect without keys while the meter drains.
		key(48);
		assertEquals(1, game.noteMode);
		game.comboMeter = 100;
		key(48);
		assertEquals(0, game.noteMode);
		waitFor("auto hit", () -> field("perfectCount") == 1);
		assertTrue(game.comboMeter < 100);
		game.comboMeter = 1;
		waitFor("show time over", () -> game.noteMode == 1);
	}

	@Test
	public void rightSoftKeyGivesUpAndLeftSoftKeyPauses() throws Exception {
		startSong(1);
		key(-6);
		assertEquals(5, game.screenState);
		assertEquals(Player.PREFETCHED, game.player.getState());
		// Down then fire in the pause menu resumes the song; right soft gives up, which sets
		// failFlag and leads to results.
		key(-2);
		key(-5);
		assertEquals(4, game.screenState);
		key(-7);
		assertEquals(1, game.failFlag);
		waitFor("results", () -> game.screenState == 8);
	}

	@Test
	public void pauseMenuContinuesSetsHelpsAndLeaves() throws Exception {
		startSong(1);
		key(-6);
		key(-2);
		key(-5);
		assertEquals(4, game.screenState);
		assertEquals(Player.STARTED, game.player.getState());
		// On the second pause, two downs open settings; after settings, one down opens help, and
		// three ups reach the leave item, whose dialog 2 left soft confirms.
		key(-6);
		key(-2);
		key(-2);
		key(-5);
		assertEquals(2, game.menuLevel);
		key(-4);
		assertEquals(20, game.volume);
		key(-7);
		key(-2);
		key(-5);
		assertEquals(3, game.menuLevel);
		key(-4);
		assertEquals(1, game.textPageOffset);
		key(-7);
		key(-1);
		key(-1);
		key(-1);
		key(-5);
		assertEquals(2, game.dialogType);
		key(-6);
		waitFor("main menu", () -> game.screenState == 3);
	}
}
