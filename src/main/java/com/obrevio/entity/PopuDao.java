package com.obrevio.entity;

/**
 * An entry of a pop-up menu; the document screen keeps a list of them.
 */
public class PopuDao {
}
