import java.util.TimerTask;

final class TickTask extends TimerTask {

    private final SessionTimer session;

    // Disimpan referensi ke session timer pemiliknya.
    TickTask(SessionTimer timer) {
        this.session = timer;
    }

    /**
     * Runs on the Timer thread; state and pendingAction are GameScreen's, which SessionTimer
     * extends.
     */
    public final void run() {
        // Tick hanya dihitung saat state 12 dan tidak ada aksi tertunda.
        if (!session.pendingAction && session.state == 12) {
            session.totalTicks++;                   // hitungan tick global
            if (session.active) {
                // itemCount must not exceed the length of itemFlags or itemCounters.
                for (int i = 0; i < session.itemCount; i++) {
                    if (session.itemFlags[i]) {
                        session.itemCounters[i]++;  // counter per‑item
                    }
                }
                // These two split active ticks by flagOn.
                if (session.flagOn) {
                    session.onCounter++;            // counter “saat flagOn aktif”
                }
                if (!session.flagOn) {
                    session.offCounter++;           // counter “saat flagOn off”
                }
                session.activeTicks++;              // hitungan tick saat aktif
            }
        }
    }
}
