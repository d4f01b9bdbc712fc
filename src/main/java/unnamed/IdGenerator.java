/*
 * Hands out identifiers from one static counter shared by every method, so each call gets a new
 * number, bare or prefixed; for example "0", then "Jreg_1", then "Jauth_2".
 */
package unnamed;

final public class IdGenerator {
    private static int counter = 0;

    public static String nextId() {
        return Integer.toString(counter++);
    }

    public static String nextRegId() {
        return "Jreg_" + Integer.toString(counter++);
    }

    public static String nextAuthId() {
        return "Jauth_" + Integer.toString(counter++);
    }

    public static String nextRosterId() {
        return "Jroster_" + Integer.toString(counter++);
    }

    public static String nextAddId() {
        return "Jadd_" + Integer.toString(counter++);
    }

}
