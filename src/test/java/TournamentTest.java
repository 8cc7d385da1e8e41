/*
 * Plays the tournament, gameMode 2, from its state-10 screen through up to three races to the
 * final state 15, and checks the lines GameData saves for won races, which startRace drops at race
 * one. The last test uses RecordStoreHelper alone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

import org.junit.Test;

/** The tournament: its screen, three races, the saved results and the final screen. */
public class TournamentTest extends Handset {
	@Test
	public void tournamentScreenStartsTheRaceOrGoesBack() {
		mode(true);
		assertEquals(10, this.game.state);
		// The bottom-right tap hits the next button, back to the mode screen; a tap elsewhere
		// starts the race.
		tap(230, 310);
		assertEquals(2, this.game.state);
		key(FIRE);
		assertEquals(10, this.game.state);
		tap(120, 160);
		assertEquals(12, this.game.state);
		assertEquals(2, this.game.itemCount);
	}

	@Test
	public void wonRacesAreSavedAndListedUpToTheChampion() throws RecordStoreException {
		this.game.gameData.addResult("EARLIER TOURNAMENT");
		mode(true);
		// FIVE counts as FIRE on state 10 and starts race one, which clears the store.
		key(FIVE);
		assertTrue("race 1 drops the earlier results", this.game.gameData.getResults().isEmpty());
		for (int race = 1; race <= 3; race++) {
			assertEquals(race + 1, this.game.itemCount);
			for (int i = 1; i < this.game.itemCount; i++) {
				// Delays are 6 - 2L plus 0 to 2 at level L = race - 1, so at most 10 - 2 × race:
				// 8, 6, then 4.
				assertTrue("reacts faster each race", this.game.delays[i] <= 10 - 2 * race);
			}
			raceToEnd(true);
			assertTrue(this.game.hasWon);
			// Mirrors the line addResult stores: 123 active ticks read as 12.3.
			final String line = "LEVEL " + race + " TIME " + this.game.activeTicks / 10 + "." + this.game.activeTicks % 10;
			key(FIRE);
			// A won race before the last goes to state 13 with the saved lines; the third win goes
			// to state 15.
			if (race < 3) {
				assertEquals(13, this.game.state);
				assertEquals(race, this.game.itemList.size());
				assertEquals(line, this.game.itemList.lastElement());
				if (race == 1) {
					key(FIRE);
				} else {
					tap(230, 310);
				}
				assertEquals(10, this.game.state);
				key(FIRE);
			}
		}
		assertEquals(15, this.game.state);
		assertTrue("CHAMPION", this.game.hasWon);
		assertEquals(3, this.game.gameData.getResults().size());
		key(FIRE);
		assertEquals(8, this.game.state);
		assertEquals(2, this.game.menuSelection);
	}

	@Test
	public void aLostRaceEndsTheTournamentAndTheNextStartsAtRaceOne() throws RecordStoreException {
		mode(true);
		key(FIVE);
		raceToEnd(true);
		// FIRE on the result, on state 13 and on state 10 starts race two.
		key(FIRE, FIRE, FIRE);
		assertEquals(12, this.game.state);
		assertEquals(1, this.game.levelIndex);
		raceToEnd(false);
		key(FIRE);
		// A lost race ends the tournament and resets levelIndex to 0.
		assertEquals(15, this.game.state);
		assertFalse("GAME OVER", this.game.hasWon);
		assertFalse("the menu shows no CONTINUE", this.game.pendingAction);
		tap(120, 160);
		assertEquals(8, this.game.state);
		assertEquals(2, this.game.menuSelection);
		mode(true);
		assertEquals(0, this.game.levelIndex);
		key(FIVE);
		assertEquals(2, this.game.itemCount);
		assertTrue(this.game.gameData.getResults().isEmpty());
	}

	@Test
	public void hiddenFinalScreenShowsTheExitPrompt() {
		mode(true);
		key(FIVE);
		raceToEnd(false);
		key(FIRE);
		assertEquals(15, this.game.state);
		hideAndShow();
		assertTrue(this.game.confirmExit);
		key(STAR);
		assertFalse(this.game.confirmExit);
		assertEquals(15, this.game.state);
		hideAndShow();
		// The pause button dismisses the prompt; the next button in the prompt ends the MIDlet.
		tap(10, 310);
		assertFalse(this.game.confirmExit);
		assertEquals(15, this.game.state);
		hideAndShow();
		tap(230, 310);
		until(this::ended);
	}

	@Test
	public void recordStoreReadsLinesBackInOrderAndADeletedStoreEmpty() throws RecordStoreException {
		final RecordStoreHelper store = new RecordStoreHelper();
		store.openStore("rules");
		store.appendRecord("LEVEL 1 TIME 12.3");
		store.appendRecord("X");
		store.appendRecord("LEVEL 2 TIME 9.8");
		final Vector lines = store.getRecords();
		store.closeStore();
		// Lines come back in the order they were appended, and a deleted store reopens empty.
		assertEquals("[LEVEL 1 TIME 12.3, X, LEVEL 2 TIME 9.8]", lines.toString());
		RecordStoreHelper.deleteStore("rules");
		store.openStore("rules");
		assertTrue(store.getRecords().isEmpty());
		store.closeStore();
	}
}
