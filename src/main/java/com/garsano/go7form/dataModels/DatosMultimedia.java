package com.garsano.go7form.dataModels;

/**
 * Fila de G7Multimedia: un fichero de DatosGo7XMLTotal.path pendiente de subir.
 */
public class DatosMultimedia {

    public int id;
    public String nombre;
    public int id_actividad;
    public String fecha_creacion;
    public String name_form;

    public DatosMultimedia(int id, String nombre, int id_actividad, String fecha_creacion, String name_form) {
        this.id = id;
        this.nombre = nombre;
        this.id_actividad = id_actividad;
        this.fecha_creacion = fecha_creacion;
        this.name_form = name_form;
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public int getId_actividad() {
        return id_actividad;
    }

    public String getFechaCreacion() {
        return fecha_creacion;
    }

    public String getName_form() {
        return name_form;
    }
}
