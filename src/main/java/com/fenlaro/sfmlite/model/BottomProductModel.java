package com.fenlaro.sfmlite.model;

/**
 * A product shown under a HeaderProductModel section; no fields are read yet.
 */
public class BottomProductModel {
}
