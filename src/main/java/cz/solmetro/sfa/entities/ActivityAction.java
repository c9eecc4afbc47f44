package cz.solmetro.sfa.entities;

/**
 * Rules for what the user's day allows with activities.
 */
public final class ActivityAction
{
	private ActivityAction()
	{
	}

	/**
	 * Visits can be realized while the day's work day is running.
	 */
	public static boolean canRealizeVisit(UserDayInfo dayInfo)
	{
		return dayInfo != null && dayInfo.isWorkdayRunning();
	}

	/**
	 * Van sales allow visits until they are closed for the day; a day without a day info is open.
	 */
	public static boolean canRealizeVisitByVanSelling(UserDayInfo dayInfo)
	{
		return dayInfo == null || !dayInfo.getVanSellingClosed();
	}
}
