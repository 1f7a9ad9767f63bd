package br.com.valtetec.game.hungry;

import java.util.Random;

/** Stands in the game's Random: every roll and every pick is the one the test sets. */
final class FixedRandom extends Random {
    float roll;
    int pick;

    FixedRandom(float roll, int pick) {
        this.roll = roll;
        this.pick = pick;
    }

    public float nextFloat() {
        return roll;
    }

    public int nextInt(int bound) {
        return pick % bound;
    }
}
