package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import r5.k_2;

public final class DefaultRandom extends s5.a_2 {

    /**
     * Each calling thread gets its own generator.
     */
    @Override
    public Random c() {
        ThreadLocalRandom threadLocalRandom = ThreadLocalRandom.current();
        k_2.d(threadLocalRandom, "current()");
        return threadLocalRandom;
    }
}
