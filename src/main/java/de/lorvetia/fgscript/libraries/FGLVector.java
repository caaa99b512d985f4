/*
 * Adds vector construction and math to the script on top of FGVVector. Three vector overloads
 * build 2, 3 or 4 dimensional vectors from float-converted arguments. cross, length and normalize
 * work on the component array from getData and on FGVVector.length. cross checks the argument
 * types first and throws FGException, whereas length and normalize cast directly, so a non-vector
 * argument ends in a ClassCastException.
 */
package de.lorvetia.fgscript.libraries;

import de.lorvetia.fgscript.FGException;
import de.lorvetia.fgscript.FGJavaFunction;
import de.lorvetia.fgscript.FGLibrary;
import de.lorvetia.fgscript.FGScript;
import de.lorvetia.fgscript.FGVariable;
import de.lorvetia.fgscript.variables.FGVFloat;
import de.lorvetia.fgscript.variables.FGVVector;

public class FGLVector implements FGLibrary
{

    @Override
    public void addFunctions(FGScript script)
    {
        // 2D Vectors
        script.addFunction(new FGJavaFunction("vector", 2, (args) -> {
            return new FGVVector(args[0].toFloat(), args[1].toFloat());
        }));
        
        // 3D Vectors
        script.addFunction(new FGJavaFunction("vector", 3, (args) -> {
            return new FGVVector(args[0].toFloat(), args[1].toFloat(), args[2].toFloat());
        }));
        
        // 4D Vectors
        script.addFunction(new FGJavaFunction("vector", 4, (args) -> {
            return new FGVVector(args[0].toFloat(), args[1].toFloat(), args[2].toFloat(), args[3].toFloat());
        }));

        // Cross product of two vectors
        script.addFunction(new FGJavaFunction("cross", 2, (args) -> {
            FGVariable.FGVariableType tl = args[0].getType();
            FGVariable.FGVariableType tr = args[1].getType();
            
            if(tl == FGVariable.FGVariableType.VECTOR && tr == FGVariable.FGVariableType.VECTOR){
                float[] a = ((FGVVector)args[0]).getData();
                float[] b = ((FGVVector)args[1]).getData();
                
                // Vectors of mixed dimensions are rejected before any components are read.
                if(a.length != b.length)
                    throw new FGException("Can not perform cross product on vectors with different lengths");
                
                switch(a.length){
                    case 2:         // 2D vector cross product results in a float z-component
                        // For 2D vectors only the z-component is returned, as a float. For
                        // example, (1,0) and (0,1) give 1*1 - 0*0 = 1.
                        return new FGVFloat(a[0]*b[1]-b[0]*a[1]);
                    case 3:         // 3D vector cross product results in a 3D vector
                        // The 3D case builds a new vector: (1,0,0) and (0,1,0) give xx = 0, yy = 0
                        // and zz = 1*1 - 0*0 = 1, so the result is (0,0,1).
                        float xx = a[1]*b[2]-a[2]*b[1];
                        float yy = a[2]*b[0]-a[0]*b[2];
                        float zz = a[0]*b[1]-a[1]*b[0];
                        return new FGVVector(xx, yy, zz);
                    default:        // cross product only works for 2D and 3D vectors
                        throw new FGException("Cross product for vector length > 2 not supported");
                }
            }
            throw new FGException("Can not perform cross product on "+tl.toString()+" and "+tr.toString());
        }));
        
        // Get length of vector
        script.addFunction(new FGJavaFunction("length", 1, (args) -> {
            return new FGVFloat(((FGVVector)args[0]).length());
        }));
       
        // Normalize vector
        script.addFunction(new FGJavaFunction("normalize", 1, (args) -> {
            FGVVector v = (FGVVector)args[0];
            float l = v.length();
            float[] d = v.getData();
            // Each component is divided by the vector's length. Sizes 2 to 4 use the matching
            // constructor, and any other size writes the divided components into a new array.
            switch(d.length){
                case 2:
                    return new FGVVector(d[0]/l, d[1]/l);
                case 3:
                    return new FGVVector(d[0]/l, d[1]/l, d[2]/l);
                case 4:
                    return new FGVVector(d[0]/l, d[1]/l, d[2]/l, d[3]/l);
                default:
                    float[] d0 = new float[d.length];
                    for(int i=0;i<d0.length;i++)
                        d0[i] = d[i]/l;
                    return new FGVVector(d0);
            }
           
        }));
    }
    
    
}
