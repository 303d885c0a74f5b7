/*
 * A reusable flag that threads block on until signal sets it; it stays set, releasing every later
 * await, until reset clears it.
 */
package unnamed;

public final class Gate {

	private boolean signaled;

	public Gate(boolean initialState) {
		this.signaled = initialState;
	}

	public final synchronized void reset() {
		this.signaled = false;
	}

	public final synchronized void signal() {
		this.signaled = true;
		notifyAll();
	}

	public final synchronized void await() {
		// The flag is rechecked after each wake because wait can return without a signal.
		while (!this.signaled) {
			try {
				wait();
			} catch (Exception e) {
			}
		}
	}

	// ждёт заданное время полностью, независимо от сигналов
	public final synchronized void awaitTimeout(long timeout) {
			long start=System.currentTimeMillis();
			long spent=0;
			
		while (spent<timeout) {
			try {
                wait(timeout-spent);
			} catch (Exception e) {
			}
			// Each wake shortens the next wait: with a timeout of 100 and a wake at 30, it waits
			// 70 more.
			spent=System.currentTimeMillis()-start;
		}
	}

}
