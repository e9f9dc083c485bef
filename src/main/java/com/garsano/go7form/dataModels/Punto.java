package com.garsano.go7form.dataModels;

/**
 * Una direccion de Request.
 */
public class Punto {
}
