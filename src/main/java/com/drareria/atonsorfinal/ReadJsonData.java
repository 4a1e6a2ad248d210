/*
 * Serves UI strings for English and French from a JSON text kept in the class, parsed once on
 * first lookup and cached in a static field. Callers pass a language code and a string key to
 * getValueFromJson, which returns the translated text, or null when parsing, the language or the
 * key fails.
 */
package com.drareria.atonsorfinal;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadJsonData {
    private static final String LANGUAGE_JSON = "{\n" +
            "    \"en\": {\n" +
            "        \"search\": \"Search\",\n" +
            "        \"searchbyname\": \"Search by Name\",\n" +
            "        \"searchbyemail\": \"Search by Email\",\n" +
            "        \"searchbyphonenumber\": \"Search by Phone Number\",\n" +
            "        \"searchresult\": \"Search Results\",\n" +
            "        \"noresultsfound\": \"No Results Found\",\n" +
            "        \"recentclients\": \"Recent Clients\",\n" +
            "        \"username/email\": \"Username/Email\",\n" +
            "        \"password\": \"Password\",\n" +
            "        \"login\": \"Login\"\n" +
            "    },\n" +
            "    \"fr\": {\n" +
            "        \"search\": \"Recherche\",\n" +
            "        \"searchbyname\": \"Recherche par nom\",\n" +
            "        \"searchbyemail\": \"Recherche par e-mail\",\n" +
            "        \"searchbyphonenumber\": \"Recherche par numéro de téléphone\",\n" +
            "        \"searchresult\": \"Résultats de la recherche\",\n" +
            "        \"noresultsfound\": \"Aucun résultat trouvé\",\n" +
            "        \"recentclients\": \"Clients récents\",\n" +
            "        \"username/email\": \"Nom d'utilisateur/E-mail\",\n" +
            "        \"password\": \"Mot de passe\",\n" +
            "        \"login\": \"Connexion\"\n" +
            "    }\n" +
            "}";
    private static JSONObject jsonObject;

    /**
     * Parses lazily. If parsing throws, the field stays null, this method returns null, and the
     * next call tries again.
     */
    private static JSONObject getJsonObject() {
        if (jsonObject == null) {
            try {
                jsonObject = new JSONObject(LANGUAGE_JSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Example: ("fr", "login") returns "Connexion". An unknown code such as "de", or a key such as
     * "Login" (keys are case-sensitive), throws JSONException, which is printed and turned into
     * null, so callers must handle null.
     */
    public static String getValueFromJson(String languageCode, String stringKey) {
        JSONObject jsonObject = getJsonObject();
        if (jsonObject != null) {
            try {
                JSONObject languageObject = jsonObject.getJSONObject(languageCode);
                return languageObject.getString(stringKey);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }
}
