package com.garsano.go7form.dataModels;

/**
 * Miembro de un proyecto (fila de G7Members).
 */
public class DatosMiembros {
}
