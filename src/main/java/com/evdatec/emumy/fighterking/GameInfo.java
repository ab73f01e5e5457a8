/*
 * Holds one parsed game's name, icon name and description for GameListParser and
 * MainActivity.loadGameList. The fields start empty, so the getters return an empty string until a
 * value is set.
 */
package com.evdatec.emumy.fighterking;

public class GameInfo {
    private String name = "";
    private String iconName = "";
    private String description = "";


    public GameInfo() {
    }


    // The id is not stored
    public void setGameId(int gameId) {
    }


    public String getDescription() {
        return description;
    }


    public String getName() {
        return name;
    }


    public String getIconName() {
        return iconName;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public void setName(String name) {
        this.name = name;
    }


    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

}
