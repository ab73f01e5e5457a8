/*
 * Reads a game list XML stream with a pull parser and returns one GameInfo per MAMEGame entry. The
 * GameName, IconName and GameDes child texts fill the current GameInfo, and the object joins the
 * list when GameDes is read.
 */
package com.evdatec.emumy.fighterking;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GameListParser {
    public static List<GameInfo> parseGameList(InputStream in)
            throws IOException, XmlPullParserException {
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(in, "UTF-8");
        int eventType = xmlPullParser.getEventType();
        // Created at START_DOCUMENT, which the parser reports first; input with no game entries
        // returns an empty list.
        List<GameInfo> gameList = null;
        GameInfo gameItem = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {

            switch (eventType) {
                // Start of the document
                case XmlPullParser.START_DOCUMENT:
                    gameList = new ArrayList<GameInfo>();
                    break;

                case XmlPullParser.START_TAG:
                    switch (xmlPullParser.getName()) {
                        case "MAMEGame":
                            gameItem = new GameInfo();
                            // The first attribute must parse as an integer, or
                            // NumberFormatException propagates; setGameId then discards it.
                            gameItem.setGameId(Integer.valueOf(xmlPullParser.getAttributeValue(0)));
                            break;
                        case "GameName":
                            gameItem.setName(xmlPullParser.nextText());
                            break;
                        case "IconName":
                            gameItem.setIconName(xmlPullParser.nextText());
                            break;
                        case "GameDes":
                            gameItem.setDescription(xmlPullParser.nextText());
                            // Entries are appended only here, so an entry lacking GameDes is
                            // dropped and one with two GameDes tags is added twice.
                            gameList.add(gameItem);
                            break;
                    }
                    break;
            }

            eventType = xmlPullParser.next();
        }

        return gameList;
    }
}
