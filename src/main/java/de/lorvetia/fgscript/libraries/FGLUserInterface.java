/*
 * Adds two blocking Swing dialogs to the script: a plain information message and a text input
 * prompt. Both convert their arguments with FGVariable.getString and pass null as the parent
 * component, so the dialogs are not attached to any window.
 */
package de.lorvetia.fgscript.libraries;

import de.lorvetia.fgscript.FGJavaFunction;
import de.lorvetia.fgscript.FGLibrary;
import de.lorvetia.fgscript.FGScript;
import de.lorvetia.fgscript.FGVariable;
import de.lorvetia.fgscript.variables.FGVBoolean;
import de.lorvetia.fgscript.variables.FGVString;

import javax.swing.JOptionPane;

public class FGLUserInterface implements FGLibrary
{

    @Override
    public void addFunctions(FGScript script)
    {
        script.addFunction(new FGJavaFunction("showMessageDialog", 2, (args) -> {
            String msg = FGVariable.getString(args[0]);
            String title = FGVariable.getString(args[1]);
            
            JOptionPane.showMessageDialog(null, msg, title, JOptionPane.INFORMATION_MESSAGE);
            
            // The script receives no value once the dialog is dismissed.
            return null;
        }));
        
        script.addFunction(new FGJavaFunction("showInputDialog", 3, (args) -> {
            String msg = FGVariable.getString(args[0]);
            String title = FGVariable.getString(args[1]);
            String preset = FGVariable.getString(args[2]);
            
            Object result = JOptionPane.showInputDialog(null, msg, title, JOptionPane.QUESTION_MESSAGE,
                    null, null, preset);
            
            // Cancelling or closing the dialog makes showInputDialog return null, which the script
            // sees as false. Otherwise the script gets the entered text, with preset shown as the
            // initial value.
            return result == null ? 
                    new FGVBoolean(false) : 
                    new FGVString(result.toString());
        }));
    }

}
