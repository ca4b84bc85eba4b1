package amount;

/** A coin amount as the screens show it: whole coins (150.0 shows as 150). */
public class AmountParser {

    public static int parse(float amount) {
        return (int) amount;
    }
}
