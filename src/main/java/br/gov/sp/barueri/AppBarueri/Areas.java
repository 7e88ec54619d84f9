/*
 * Holds the app's knowledge areas as a map from area key to that area's themes, each keyed by
 * theme name. getArea(int) picks one area by a view id, and getArea() merges every area's themes
 * into one new map.
 */
package br.gov.sp.barueri.AppBarueri;

import java.util.Map;
import java.util.TreeMap;

class Areas {

    public TreeMap<String, TreeMap<String, Tema>> areas = new TreeMap<>();

    // Retornar o conteúdo de uma área de conhecimento
    public TreeMap<String, Tema> getArea(int v) {
        TreeMap<String, Tema> obj = null;

        // Only these eight ids map to an area key. Any other id, or a key absent from areas,
        // leaves obj null, so callers get null.
        switch (v) {
            case R.id.saude:
                obj = areas.get("saude");
                break;
            case R.id.educacao:
                obj = areas.get("educacao");
                break;
            case R.id.mobilidade:
                obj = areas.get("mobilidade");
                break;
            case R.id.meioambiente:
                obj = areas.get("meioAmbiente");
                break;
            case R.id.socgoverno:
                obj = areas.get("socGoverno");
                break;
            case R.id.esportes:
                obj = areas.get("esportes");
                break;
            case R.id.habitacao:
                obj = areas.get("habitacao");
                break;
            case R.id.seguranca:
                obj = areas.get("seguranca");
                break;
        }

        return obj;
    }

    // Retornar o conteúdo de todas as áreas de conhecimento
    public TreeMap<String, Tema> getArea() {
        // TreeMap walks area keys in ascending order, so when two areas share a theme key, the
        // area sorting last wins. Tema objects are put by reference, not copied.
        TreeMap<String, Tema> obj = new TreeMap<>();

        // Para cada área
        for (Map.Entry<String, TreeMap<String, Tema>> entryArea : areas.entrySet()) {

            // Temas da área
            TreeMap<String, Tema> listTemas = entryArea.getValue();

            // Adiciona todos os temas da área
            obj.putAll(listTemas);

        }

        return obj;
    }
    
}
