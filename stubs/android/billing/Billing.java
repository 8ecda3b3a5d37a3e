package billing;

/**
 * Stand-in for the app store's billing service, which can't be reached here: every purchase
 * answers unpaid. Only a test may set {@link #paid}.
 */
public class Billing {

    public static boolean paid = false;

    public static boolean purchase(String product) {
        return paid;
    }
}
