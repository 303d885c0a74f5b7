package unnamed;

/*
 * Границы интервала не сохраняются.
 */
public final class Interval {
	public Interval(long left, long right) {
	}
}
