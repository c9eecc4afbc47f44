package cz.solmetro.sfa.config;

/**
 * Settings of the sfa module; each build sets them when it starts.
 */
public class SfaConfig {
    public static boolean initActivitySkuFromLastVisit;
    public static boolean initRequiredActivitySkuWithoutLastVisitAsNotFound;
    public static boolean requireCheckOfRequiredActivitySkus;
    public static boolean canFinishActivityWithoutAllBusinessTargetFilled;
    public static boolean canFinishActivityWithoutAllTasksFilled;
    /**
     * Above this many customers the limited realization permission no longer allows a visit.
     */
    public static int activityRealizationLimitedLimit;
    public static boolean allowBasePriceDuringPromo;
}
