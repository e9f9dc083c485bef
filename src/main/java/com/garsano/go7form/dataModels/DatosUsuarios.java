package com.garsano.go7form.dataModels;

/**
 * Fila de G7User.
 */
public class DatosUsuarios {

    public String nombre;
    public String apellido;
    public String usuario;
    public String email;
    public String avatar;
    public String fecha_creacion;
    public String contrato;
    public String password;
    public String fecha_modificacion;
    public int tresG;
    public int wifi;
    public int id;

    public DatosUsuarios() {
    }

    public DatosUsuarios(String nombre, String apellido, String usuario, String email, String avatar, String fecha_creacion, String contrato, String password, String fecha_modificacion, int tresG, int wifi, int id) {
        this.nombre = nombre;
        this.apellido = apellido;
        this.usuario = usuario;
        this.email = email;
        this.avatar = avatar;
        this.fecha_creacion = fecha_creacion;
        this.contrato = contrato;
        this.password = password;
        this.fecha_modificacion = fecha_modificacion;
        this.tresG = tresG;
        this.wifi = wifi;
        this.id = id;
    }

    public int getTresG() {
        return tresG;
    }

    public int getId() {
        return id;
    }
}
