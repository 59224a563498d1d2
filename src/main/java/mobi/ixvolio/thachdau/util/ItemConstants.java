/*
 * Fixed economy and timing values for the game's money, energy, challenge and tower resources,
 * shared as compile-time constants.
 */
package mobi.ixvolio.thachdau.util;

public class ItemConstants {
    /**
     * As static final primitives initialised with literals, these are inlined into calling classes
     * at compile time, so code that uses them must be rebuilt after a change.
     */
    public static final int INIT_MONEY = 1000;
    public static final int MONEY_PER_GAME = 30;
    public static final int MONEY_PER_ITEM = 25;
    public static final int REWARD_PER_WIN = 60;
    public static final int REWARD_PER_DRAW = 30;
    public static final int MONEY_FILL_CHALLENGE = 500;
    public static final int MONEY_FILL_TOWER = 500;
    public static final int MONEY_FILL_ENERGY = 500;
    public static final int MAX_NUM_TOWER = 10;
    public static final int MAX_ENERGY = 60;
    public static final int MAX_NUM_CHALLENGE = 10;
    public static final int TIME_GAIN_ONE_TOWER = 1200;
    public static final int ENERGY_PER_GENERAL_GAME = 4;
    public static final int ENERGY_PER_TRAINING_GAME = 3;
    public static final int TIME_GAIN_ONE_ENERGY = 180;
    public static final int TIME_GAIN_ONE_CHALLENGE = 900;
    /**
     * The two top-rank rewards are long, while every other constant here is int.
     */
    public static final long REWARD_TOP_10_CLIMB_TOWER = 200;
    public static final long REWARD_TOP_1_CLIMB_TOWER = 500;
}
