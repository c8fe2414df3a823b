package prinelio.ortbmultimedia.UI;

import prinelio.ortbmultimedia.Drp.ArticleAffiche;

/**
 * The "Commandez" screen of ServiceFragment: the advertising site's order page.
 */
public class ServiceActivity extends ArticleAffiche {

    @Override
    protected String titre() {
        return "Commandez";
    }

    @Override
    protected String rubrique() {
        return "commandez";
    }
}
