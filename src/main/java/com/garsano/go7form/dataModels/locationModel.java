package com.garsano.go7form.dataModels;

/**
 * Fila de G7Location.
 */
public class locationModel {

    public String lat;
    public String log;
    public String fecha;

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }
}
