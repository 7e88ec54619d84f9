/*
 * An immutable pair of title and subtitle, serialized with Gson between activities.
 */
package br.gov.sp.barueri.AppBarueri;

class Tema {

    public final String titulo;
    public final String subtitulo;

    public Tema(String titulo, String subtitulo) {
        this.titulo = titulo;
        this.subtitulo = subtitulo;
    }
}
