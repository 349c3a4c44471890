package com.example.wespada.condorservicio.tools;

import java.util.regex.Pattern;

public class StringTools {

    // campos del mensaje separados por el caracter indicado, conservando los vacios
    public static String[] parseString(String cadena, char separador) {
        return cadena.split(Pattern.quote(String.valueOf(separador)), -1);
    }
}
