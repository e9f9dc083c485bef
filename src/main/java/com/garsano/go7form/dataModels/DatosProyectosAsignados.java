/*
 * Holds one assigned-project record: ids, a foreign key, template and user ids, two date strings,
 * a description, a project name, an int completion flag and a latitude/longitude pair. The fields
 * are public and also have getters and setters, so callers may use either. Three constructors each
 * fill a larger set of fields. Any field a constructor skips keeps Java's default of 0 or null.
 */
package com.garsano.go7form.dataModels;

public class DatosProyectosAsignados {

    public String fecha;
    public String descripcion;
    public int id;
    public int id_proyecto;
    public int fk;
    public String nombreProyecto;
    public int id_template;
    public String fecha_creacion;
    public int id_usuario;
    /**
     * Stored as a plain int flag, not a boolean; this class never reads its value itself.
     */
    public int completado;
    public double latitud;
    public double longitud;
    /**
     * Leaves every int and double at 0 and every String at null, for callers that fill the record
     * through setters.
     */
    public DatosProyectosAsignados() {

    }

    /**
     * Sets neither nombreProyecto nor id_template, so they stay null and 0, and both coordinates
     * stay 0.
     */
    public DatosProyectosAsignados(int id, int completado, String fecha, String descripcion, String Fecha_Cre, int proyecto, int fk, int id_U) {
        this.fecha = fecha;
        this.descripcion = descripcion;
        this.id = id;
        this.id_proyecto = proyecto;
        this.fk = fk;
        this.completado = completado;
        fecha_creacion = Fecha_Cre;
        id_usuario = id_U;
    }

    public DatosProyectosAsignados(int id, int completado, String fecha, String descripcion, int proyecto, int fk, String Fecha_Cre, String nombrePro, int id_template, int id_U) {
        this.fecha = fecha;
        this.descripcion = descripcion;
        this.id = id;
        this.id_proyecto = proyecto;
        this.fk = fk;
        this.completado = completado;
        this.nombreProyecto = nombrePro;
        this.id_template = id_template;
        fecha_creacion = Fecha_Cre;
        this.id_usuario = id_U;
    }
    /**
     * Takes the coordinates as text. lat must not be null, because contains is called on it.
     * Whenever lat has no "null" substring, both lat and log must parse as doubles, or
     * Double.parseDouble throws NumberFormatException.
     */
    public DatosProyectosAsignados(int id, int completado, String fecha, String descripcion, int proyecto, int fk, String Fecha_Cre, String nombrePro, int id_template, int id_U, String lat, String log) {
        this.fecha = fecha;
        this.descripcion = descripcion;
        this.id = id;
        this.id_proyecto = proyecto;
        this.fk = fk;
        this.completado = completado;
        this.nombreProyecto = nombrePro;
        this.id_template = id_template;
        fecha_creacion = Fecha_Cre;
        this.id_usuario = id_U;
        // Only lat is tested. For example, "19.43" with "-99.13" gives 19.43 and -99.13. "null",
        // or any text containing it, sets both coordinates to 0 without reading log.
        if(!lat.contains("null")){
            this.latitud = Double.parseDouble(lat);
            this.longitud = Double.parseDouble(log);
        }else{
            this.latitud = 0;
            this.longitud = 0;
        }

    }

    public int getId_usuario() {
        return id_usuario;
    }

    public void setId_usuario(int id_usuario) {
        this.id_usuario = id_usuario;
    }

    public String getFecha_creacion() {
        return fecha_creacion;
    }

    public void setFecha_creacion(String fecha_creacion) {
        this.fecha_creacion = fecha_creacion;
    }

    public String getNombreProyecto() {
        return nombreProyecto;
    }

    public void setNombreProyecto(String nombreProyecto) {
        this.nombreProyecto = nombreProyecto;
    }

    public int getId_template() {
        return id_template;
    }

    public void setId_template(int id_template) {
        this.id_template = id_template;
    }

    public int getFk() {
        return fk;
    }

    public int getId_proyecto() {
        return id_proyecto;
    }

    public void setId_proyecto(int id_proyecto) {
        this.id_proyecto = id_proyecto;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public int getCompletado() {
        return completado;
    }

    public void setCompletado(int completado) {
        this.completado = completado;
    }

    public void setFk(int clave) {
        this.fk = clave;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descricion) {
        this.descripcion = descricion;
    }


    public  void setLatitud(double lat){
        latitud = lat;
    }
    public double getLatitud(){
        return latitud;
    }
    public  void setLongitud(double lon){
        longitud = lon;
    }
    public double getLongitud(){
        return longitud;
    }
}
