/*
 * Stand-in for the licence library's key generator base, which can't be had. It holds nothing:
 * the stand-in Registrator never asks it for a key.
 */
package com.drateto.licgen.common;

public abstract class AKeyGen {
}
