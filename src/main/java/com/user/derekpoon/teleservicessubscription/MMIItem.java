/*
 * Holds one shortcut: an integer id, a display name and an action string. The database handler
 * builds items from table rows and stores their name and action string, and the activity keeps the
 * last item in its saved state.
 */
package com.user.derekpoon.teleservicessubscription;

import java.io.Serializable;

//Serializable so it can be saved into a Bundle
class MMIItem implements Serializable{
    /**
     * Stays 0 when built with the two-argument constructor; addMMIItem does not write it, so the
     * stored row's key comes from the database.
     */
    private int id;
    private String literalName;
    private String actionString;

    //Constructor
    MMIItem(String literalName, String actionString){
        this.literalName = literalName;
        this.actionString = actionString;
    }

    //Constructor
    MMIItem(int id, String literalName, String actionString){
        this.id = id;
        this.literalName = literalName;
        this.actionString = actionString;
    }

    //Getter and setter methods
    public int getId(){
        return id;
    }

    public void setId(int id){
        this.id = id;
    }


    String getLiteralName(){
        return literalName;
    }

    String getActionString(){
        return actionString;
    }
}
