package prinelio.ortbmultimedia.Models;

/**
 * One news item of the RSS feed, as the Actualite fragments fill it and RvArticleAdapter shows it.
 */
public class Article {
    private String titre;
    private String datePublication;
    private String lienVersPage;
    private String image;

    public String getTitre() {
        return titre;
    }

    public void setTitre(String titre) {
        this.titre = titre;
    }

    public String getDatePublication() {
        return datePublication;
    }

    public void setDatePublication(String datePublication) {
        this.datePublication = datePublication;
    }

    public String getLienVersPage() {
        return lienVersPage;
    }

    public void setLienVersPage(String lienVersPage) {
        this.lienVersPage = lienVersPage;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
