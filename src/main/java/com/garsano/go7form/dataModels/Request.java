/*
 * Groups an origin Punto, a destination Punto and a list of further Punto values into one object.
 * The constructor and setters store the references as given, so later changes to the passed list
 * show here.
 */
package com.garsano.go7form.dataModels;

import java.util.List;

public class Request {

    public Punto origin;
    public Punto destination;
    public List<Punto> addresses ;

    public Request(Punto origin, Punto destination, List<Punto> addresses) {
        this.origin = origin;
        this.destination = destination;
        this.addresses = addresses;
    }

    public Punto getOrigin() {
        return origin;
    }

    public void setOrigin(Punto origin) {
        this.origin = origin;
    }

    public Punto getDestination() {
        return destination;
    }

    public void setDestination(Punto destination) {
        this.destination = destination;
    }

    public List<Punto> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<Punto> addresses) {
        this.addresses = addresses;
    }
}
