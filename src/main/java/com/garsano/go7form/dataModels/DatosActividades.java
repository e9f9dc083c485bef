/*
 * Holds one activity record as public fields with matching getters and setters, so callers may use
 * either. The two full constructors take the same values in the same order, except that one also
 * takes idPlantilla after cerrada. In this document cargarActividades fills records from
 * G7Activity rows through the shorter one. The no-argument constructor leaves numbers at 0,
 * strings and dato at null, and destacado false.
 */
package com.garsano.go7form.dataModels;

import org.json.JSONArray;

public class DatosActividades {

    /**
     * Filled from the identifier column by cargarActividades, while fk below comes from a separate
     * fk column.
     */
    public int id;
    public int fk;
    public int id_usuario;
    public String fecha_creacion;
    public String fecha_modificacion;
    public int id_proyecto;
    /**
     * Parsed from the text of the data column; cargarActividades stores null here when that text
     * is not a valid JSON array.
     */
    public JSONArray dato;
    public int update;
    public String nombreUsuario;
    /**
     * Kept as an int straight from the closed column, not turned into a boolean the way destacado
     * is.
     */
    public int cerrada;
    public int idPlantilla;
    public String fecha_inicio;
    public String nombre_proyecto;
    /**
     * Built from an integer column, true for any nonzero value.
     */
    public boolean destacado;
    public int asignado;
    public String key;
    /**
     * Coordinates stay as text exactly as read; nothing in this class parses them to numbers.
     */
    public String lat;
    public String lon;


    public DatosActividades(){
    }

    /**
     * Parameters are not in field order: id_pro comes before id_usuario, and lat and lon come
     * before destacado even though they are assigned last.
     */
    public DatosActividades(int id, int fk, int id_pro, int id_usuario, String creacion, String modificacion, JSONArray dato, int update, String nombreUsuario, int cerrada, int idPlantilla, String fecha_inicio, String nombre_proyecto, String lat, String lon, boolean destacado, int Asignado, String key){
        this.id = id;
        this.fk = fk;
        this.id_usuario = id_usuario;
        this.fecha_creacion = creacion;
        this.fecha_modificacion = modificacion;
        this.id_proyecto = id_pro;
        this.dato = dato;
        this.update = update;
        this.nombreUsuario = nombreUsuario;
        this.cerrada = cerrada;
        this.idPlantilla = idPlantilla;
        this.fecha_inicio = fecha_inicio;
        this.nombre_proyecto = nombre_proyecto;
        this.destacado = destacado;
        this.asignado = Asignado;
        this.key = key;
        this.lat = lat;
        this.lon = lon;
    }

    /**
     * Same as the other full constructor without idPlantilla, which therefore keeps its default of
     * 0; this is the one cargarActividades calls.
     */
    public DatosActividades(int id, int fk, int id_pro, int id_usuario, String creacion, String modificacion, JSONArray dato, int update, String nombreUsuario, int cerrada, String fecha_inicio, String nombre_proyecto, String lat, String lon, boolean destacado, int Asignado, String key){
        this.id = id;
        this.fk = fk;
        this.id_usuario = id_usuario;
        this.fecha_creacion = creacion;
        this.fecha_modificacion = modificacion;
        this.id_proyecto = id_pro;
        this.dato = dato;
        this.update = update;
        this.nombreUsuario = nombreUsuario;
        this.cerrada = cerrada;
        this.fecha_inicio = fecha_inicio;
        this.nombre_proyecto = nombre_proyecto;
        this.destacado = destacado;
        this.asignado = Asignado;
        this.key = key;
        this.lat = lat;
        this.lon = lon;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getAsignado() {
        return asignado;
    }

    public void setAsignado(int asignado) {
        this.asignado = asignado;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getNombre_proyecto() {
        return nombre_proyecto;
    }

    public void setNombre_proyecto(String nombre_proyecto) {
        this.nombre_proyecto = nombre_proyecto;
    }

    public String getFecha_inicio() {
        return fecha_inicio;
    }

    public void setFecha_inicio(String fecha_inicio) {
        this.fecha_inicio = fecha_inicio;
    }

    public int getUpdate() {
        return update;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    public int getIdPlantilla() {
        return idPlantilla;
    }

    public void setIdPlantilla(int idPlantilla) {
        this.idPlantilla = idPlantilla;
    }

    public int getCerrada() {
        return cerrada;
    }

    public void setCerrada(int cerrada) {
        this.cerrada = cerrada;
    }

    public String getNombreUsuario() {
        return nombreUsuario;
    }

    public void setNombreUsuario(String nombreUsuario) {
        this.nombreUsuario = nombreUsuario;
    }

    public int getId_usuario() {
        return id_usuario;
    }

    public void setId_usuario(int id_usuario) {
        this.id_usuario = id_usuario;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_proyecto() {
        return id_proyecto;
    }

    public void setId_proyecto(int id_proyecto) {
        this.id_proyecto = id_proyecto;
    }

    public String getFecha_creacion() {
        return fecha_creacion;
    }

    public void setFecha_creacion(String fecha_creacion) {
        this.fecha_creacion = fecha_creacion;
    }

    public String getFecha_modificacion() {
        return fecha_modificacion;
    }

    public void setFecha_modificacion(String fecha_modificacion) {
        this.fecha_modificacion = fecha_modificacion;
    }

    /**
     * Returns the stored array itself, so changes made through the returned reference alter this
     * record's data.
     */
    public JSONArray getDato() {
        return dato;
    }

    public void setDato(JSONArray dato) {
        this.dato = dato;
    }

    public boolean isDestacado() {
        return destacado;
    }

    public void setDestacado(boolean destacado) {
        this.destacado = destacado;
    }

    public int getFk() {
        return fk;
    }

    public void setFk(int fk) {
        this.fk = fk;
    }
}
