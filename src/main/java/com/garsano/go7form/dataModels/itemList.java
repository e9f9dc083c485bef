package com.garsano.go7form.dataModels;

/**
 * Fila de las listas de seleccion: el texto, si esta marcada y su indice en la lista completa.
 */
public class itemList {

    private String nombre;
    private boolean check;
    private int position;

    public itemList(String nombre, boolean check, int position) {
        this.nombre = nombre;
        this.check = check;
        this.position = position;
    }

    public String getNombre() {
        return nombre;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return nombre;
    }
}
