/*
 * Pairs a nullable dispSym and id, both defaulting to null, with value-based data-class equality.
 */
package com.brivibex.push.service

data class Sym(val dispSym: String? = null,val id: String? = null)
