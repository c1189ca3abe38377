/*
 * Package-private callback with one boolean method; MyAdapter stores one.
 */
package com.alvoro.adapter;

interface OnCheckListener {
    void quanxuan(boolean quanxuan);
}
