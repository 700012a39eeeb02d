/*
 * Holds the state of one data-collection screen: a flight identifier and date in LiveData, plus
 * one arrival record and one departure record of weights and counts. The constructor creates both
 * records up front, so getArrival and getDepart return non-null objects until a setter replaces
 * them. Fragments that obtain this ViewModel from the same activity edit these records in place.
 */
package com.example.wholeprocess.dataCollection.ui.datacollection;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class DataCollectionViewModel extends ViewModel {

    /**
     * Wrapped in MutableLiveData but exposed only through plain String getters and setters, so
     * callers read the current value without observing it. getValue returns null until a setter
     * has run.
     */
    private MutableLiveData<String> flight;
    private MutableLiveData<String> flightDate;

    private OutSideArrivalModel arrival;
    private OutSideDepartModel depart;


    public DataCollectionViewModel() {
        this.flight = new MutableLiveData<>();
        this.flightDate = new MutableLiveData<>();
        this.arrival = new OutSideArrivalModel();
        this.depart = new OutSideDepartModel();
    }

    public String getFlight() {
        return flight.getValue();
    }

    /**
     * LiveData.setValue must be called on the main thread; a background caller would need
     * postValue instead.
     */
    public void setFlight(String flight) {
        this.flight.setValue(flight);
    }

    public String getFlightDate() {
        return flightDate.getValue();
    }

    public void setFlightDate(String flightDate) {
        this.flightDate.setValue(flightDate);
    }

    public OutSideArrivalModel getArrival() {
        return arrival;
    }

    /**
     * The fragment's watchers call getArrival on every edit, so once the record is replaced, later
     * edits go to the new one.
     */
    public void setArrival(OutSideArrivalModel arrival) {
        this.arrival = arrival;
    }

    public OutSideDepartModel getDepart() {
        return depart;
    }

    public void setDepart(OutSideDepartModel depart) {
        this.depart = depart;
    }

    /**
     * Departure record, edited field by field through its setters. The float fields default to
     * 0.0f, while the board count is a boxed Integer that stays null until set, so callers must
     * check it before unboxing.
     */
    public static class OutSideDepartModel{
        private float departCargoWeight;
        private float departMailWeight;
        private float departBagWeight;
        private float departPullCargoWeight;
        private Integer departCargoBoardCount;

        /**
         * The parameter order is cargo, mail, bag, unlike OutSideArrivalModel's constructor, which
         * takes cargo, bag, mail. Callers must match arguments by position.
         */
        public OutSideDepartModel(float departCargoWeight, float departMailWeight, float departBagWeight, float departPullCargoWeight, Integer departCargoBoardCount) {
            this.departCargoWeight = departCargoWeight;
            this.departMailWeight = departMailWeight;
            this.departBagWeight = departBagWeight;
            this.departPullCargoWeight = departPullCargoWeight;
            this.departCargoBoardCount = departCargoBoardCount;
        }

        public OutSideDepartModel() {
        }

        public float getDepartCargoWeight() {
            return departCargoWeight;
        }

        public void setDepartCargoWeight(float departCargoWeight) {
            this.departCargoWeight = departCargoWeight;
        }

        public float getDepartMailWeight() {
            return departMailWeight;
        }

        public void setDepartMailWeight(float departMailWeight) {
            this.departMailWeight = departMailWeight;
        }

        public float getDepartBagWeight() {
            return departBagWeight;
        }

        public void setDepartBagWeight(float departBagWeight) {
            this.departBagWeight = departBagWeight;
        }

        public float getDepartPullCargoWeight() {
            return departPullCargoWeight;
        }

        public void setDepartPullCargoWeight(float departPullCargoWeight) {
            this.departPullCargoWeight = departPullCargoWeight;
        }

        public Integer getDepartCargoBoardCount() {
            return departCargoBoardCount;
        }

        public void setDepartCargoBoardCount(Integer departCargoBoardCount) {
            this.departCargoBoardCount = departCargoBoardCount;
        }
    }

    /**
     * Arrival record with the same defaults as the departure record, but holding two nullable
     * Integer counts instead of one.
     */
    public static class OutSideArrivalModel{

        private float arrivalCargoWeight;
        private float arrivalBagWeight;
        private float arrivalMailWeight;
        private Integer arrivalCargoCount;
        private Integer arrivalBagBoardCount;


        /**
         * Bag weight comes before mail weight here. For example, new OutSideArrivalModel(100f,
         * 20f, 5f, 3, 2) stores 20f as the bag weight and 5f as the mail weight.
         */
        public OutSideArrivalModel(float arrivalCargoWeight, float arrivalBagWeight, float arrivalMailWeight, Integer arrivalCargoCount, Integer arrivalBagBoardCount) {
            this.arrivalCargoWeight = arrivalCargoWeight;
            this.arrivalBagWeight = arrivalBagWeight;
            this.arrivalMailWeight = arrivalMailWeight;
            this.arrivalCargoCount = arrivalCargoCount;
            this.arrivalBagBoardCount = arrivalBagBoardCount;
        }

        public OutSideArrivalModel() {

        }

        public float getArrivalCargoWeight() {
            return arrivalCargoWeight;
        }

        public void setArrivalCargoWeight(float arrivalCargoWeight) {
            this.arrivalCargoWeight = arrivalCargoWeight;
        }

        public float getArrivalBagWeight() {
            return arrivalBagWeight;
        }

        public void setArrivalBagWeight(float arrivalBagWeight) {
            this.arrivalBagWeight = arrivalBagWeight;
        }

        public float getArrivalMailWeight() {
            return arrivalMailWeight;
        }

        public void setArrivalMailWeight(float arrivalMailWeight) {
            this.arrivalMailWeight = arrivalMailWeight;
        }

        public Integer getArrivalCargoCount() {
            return arrivalCargoCount;
        }

        public void setArrivalCargoCount(Integer arrivalCargoCount) {
            this.arrivalCargoCount = arrivalCargoCount;
        }

        public Integer getArrivalBagBoardCount() {
            return arrivalBagBoardCount;
        }

        public void setArrivalBagBoardCount(Integer arrivalBagBoardCount) {
            this.arrivalBagBoardCount = arrivalBagBoardCount;
        }
    }




}
