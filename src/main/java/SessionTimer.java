/**
 * The counters of a race session that TickTask, the session clock, advances every 100 ms.
 */
public abstract class SessionTimer extends GameScreen {
	int totalTicks;
	int activeTicks;
	boolean active;
	int itemCount;
	boolean[] itemFlags;
	int[] itemCounters;
	boolean flagOn;
	int onCounter;
	int offCounter;
}
