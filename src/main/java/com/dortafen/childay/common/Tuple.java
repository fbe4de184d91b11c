/*
 * An immutable two-value container, with a factory that infers the type arguments.
 */
package com.dortafen.childay.common;

/**
 * 元组
 */
public class Tuple {

    /**
     * Both fields are final and set only in the constructor, so a Tuple2 never changes after it is
     * built.
     */
    public static class Tuple2<A, B> {
        private final A a;
        private final B b;

        public Tuple2(A a, B b) {
            this.a = a;
            this.b = b;
        }

        public A _1() {
            return a;
        }

        public B _2() {
            return b;
        }
    }

    public static <A, B> Tuple2<A, B> tuple(A a, B b) {
        return new Tuple2<A, B>(a, b);
    }
}
