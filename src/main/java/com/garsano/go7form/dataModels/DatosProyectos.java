/*
 * Holds one project: identifiers, name, location, description, template id and two counts, which
 * cargarProyectos computes when it builds each instance from a G7Project row. The counts are
 * stored values, and nothing in this class recomputes them.
 */
package com.garsano.go7form.dataModels;

import java.util.ArrayList;

public class DatosProyectos {

    public int id;
    public String nombre;
    public String localizacion;
    public String descripcion;
    public int numeroActividades;
    public int numeroMiembros;
    public int id_plantilla;
    public int fk;

    /**
     * Starts as an empty list so the two shorter constructors never leave it null; only the
     * nine-argument constructor or setBorradores can replace it, null included.
     */
    public ArrayList<DatosActividades> borradores=new ArrayList<>();

    public DatosProyectos(){
    }

    /**
     * Argument order differs from field order: the activity count sits between nombre and
     * localizacion and fk comes last, matching how cargarProyectos interleaves its columns with
     * the counts.
     */
    public DatosProyectos(int id, String nombre, int numeroActividades, String localizacion, String descripcion, int numeroMiembros, int id_plantilla, int fk){
        this.nombre=nombre;
        this.localizacion=localizacion;
        this.descripcion=descripcion;
        this.id=id;
        this.numeroActividades=numeroActividades;
        this.numeroMiembros=numeroMiembros;
        this.id_plantilla=id_plantilla;
        this.fk=fk;
    }

    public DatosProyectos(int id, String nombre, int numeroActividades, String localizacion, String descripcion, int numeroMiembros, int id_plantilla, int fk, ArrayList<DatosActividades> borradores){
        this.nombre=nombre;
        this.localizacion=localizacion;
        this.descripcion=descripcion;
        this.id=id;
        this.numeroActividades=numeroActividades;
        this.numeroMiembros=numeroMiembros;
        this.id_plantilla=id_plantilla;
        this.fk=fk;
        this.borradores=borradores;
    }

    public int getFk() {
        return fk;
    }

    public void setFk(int fk) {
        this.fk = fk;
    }

    public int getId_plantilla() {
        return id_plantilla;
    }

    public void setId_plantilla(int id_plantilla) {
        this.id_plantilla = id_plantilla;
    }

    /**
     * Reads and writes the same numeroActividades field as getNumeroActividades and
     * setNumeroActividades, so both pairs always agree.
     */
    public int getNumeroMonitoreos() {
        return numeroActividades;
    }

    public void setNumeroMonitoreos(int NumeroActividades) {
        this.numeroActividades = NumeroActividades;
    }

    public int getNumeroMiembros() {
        return numeroMiembros;
    }

    public void setNumeroMiembros(int numeroMiembros) {
        this.numeroMiembros = numeroMiembros;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getLocalizacion() {
        return localizacion;
    }

    public void setLocalizacion(String localizacion) {
        this.localizacion = localizacion;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public int getNumeroActividades() {
        return numeroActividades;
    }

    public void setNumeroActividades(int numeroActividades) {
        this.numeroActividades = numeroActividades;
    }

    public ArrayList<DatosActividades> getBorradores() {
        return borradores;
    }

    public void setBorradores(ArrayList<DatosActividades> borradores) {
        this.borradores = borradores;
    }
}
