/*
 * Chooses the enter ad dialog from the config's format: banner and full get their own classes, and
 * any other value gets the base dialog.
 */
package app.lanvitec;

import app.lanvitec.model.EnterAdConfig;

public class DialogFactory
{
    public BaseEnterDialog create(EnterAdConfig config)
    {
        if (config.getFormat().equals("banner"))
        {
            return BannerDialog.newInstance(config);
        }

        if (config.getFormat().equals("full"))
        {
            return FullScreenDialog.newInstance(config);
        }

        return BaseEnterDialog.newInstance(config);
    }
}
