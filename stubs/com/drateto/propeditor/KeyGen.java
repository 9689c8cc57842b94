/*
 * Stand-in for the product's key generator, which can't be had. It makes no key.
 */
package com.drateto.propeditor;

import com.drateto.licgen.common.AKeyGen;

public class KeyGen extends AKeyGen {
}
