/*
 * Supplies the server choices in a fixed order: first one predefined default server with its key,
 * display name and URL, then a custom entry.
 */
package cz.solmetro.limigo_automaxoil.entities;

import cz.solmetro.amber.entities.CustomServerInstance;
import cz.solmetro.amber.entities.PredefinedServerInstance;
import cz.solmetro.amber.entities.ServerInstance;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.iterable.IterableWrap;

public final class ServerInstances extends IterableWrap<ServerInstance> {

    public ServerInstances() {
        super(new IterableOf<>(
                new PredefinedServerInstance("cz.solmetro.limigo_automaxoil.LimigoApp.AutomaxOilCzDefault", "Default Server", "https://sfa-server.example"),
                new CustomServerInstance()
        ));
    }

}
