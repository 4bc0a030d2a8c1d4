/*
 * Holds the turn types and clinic doctors offered for booking, together with the one type and the
 * one doctor picked from them. Each setter stores the given reference as it is and each getter
 * returns it, so callers share the same lists. Nothing checks that a selection belongs to its
 * list.
 */
package client.drdr.ir.drdrclient.models;

import java.util.ArrayList;

public class TurnInfo {
    private ArrayList<TurnType> turnTypes;
    private ArrayList<ClinicDoctor> clinicDoctors;
    private TurnType selectedTurnType;
    private ClinicDoctor selectedDoctor;

    public ArrayList<TurnType> getTurnTypes() {
        return turnTypes;
    }

    public void setTurnTypes(ArrayList<TurnType> turnTypes) {
        this.turnTypes = turnTypes;
    }

    public ArrayList<ClinicDoctor> getClinicDoctors() {
        return clinicDoctors;
    }

    public void setClinicDoctors(ArrayList<ClinicDoctor> clinicDoctors) {
        this.clinicDoctors = clinicDoctors;
    }

    public TurnType getSelectedTurnType() {
        return selectedTurnType;
    }

    public void setSelectedTurnType(TurnType selectedTurnType) {
        this.selectedTurnType = selectedTurnType;
    }

    public ClinicDoctor getSelectedDoctor() {
        return selectedDoctor;
    }

    public void setSelectedDoctor(ClinicDoctor selectedDoctor) {
        this.selectedDoctor = selectedDoctor;
    }
}
