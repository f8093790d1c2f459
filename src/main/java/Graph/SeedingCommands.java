/*
 * File names taken from a migration's PreOperation and PostOperation seed elements, kept in
 * document order.
 */
package Graph;

import java.util.ArrayList;

public class SeedingCommands {

    public ArrayList<String> preOperation;
    public ArrayList<String> postOperation;

    public SeedingCommands(){
        preOperation = new ArrayList<>();
        postOperation = new ArrayList<>();
    }
    
}
