/*
 * Static helpers used across the app: hashing a password text into lowercase hex, mapping numeric
 * alarm codes to a Spanish label and to a drawable resource, checking whether a text is a plain
 * decimal number, and splitting star-separated messages. None of the methods keep state.
 */
package com.example.wespada.condorservicio.tools;

import android.util.Log;

import com.example.wespada.condorservicio.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utilidades {
    private static final String TAG = Utilidades.class.getSimpleName();

    /**
     * Codifica la clave: digest (Constantes.ALGORITMO_CLAVE, "sha512" -> SHA-512) del texto UTF-8, en hex minuscula.
     */
    public static String codificarClave(String texto) {
        // Turns the configured name into a Java security algorithm name. Uppercasing "sha512"
        // gives "SHA512", and inserting the hyphen gives "SHA-512".
        String algoritmo = Constantes.ALGORITMO_CLAVE.toUpperCase().replace("SHA", "SHA-");
        try {
            MessageDigest md = MessageDigest.getInstance(algoritmo);
            byte[] digest = md.digest(texto.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking to 0..255 keeps each byte at exactly two hex digits, so a byte of -1
                // becomes "ff". The output is twice the digest length, 128 characters for SHA-512.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.d(TAG, "codificarClave algoritmo no disponible: " + algoritmo);
            // Rethrown unchecked, so callers get either a full hash or an exception, never null.
            throw new IllegalStateException(e);
        }
    }

    public static String GetAlarmaDesc(int codalarma) {
        switch (codalarma) {
            case 1: return "Encendido";
            case 2: return "Apagado";
            case 4: return "Inicio de movimiento";
            case 5: return "Detenido";
            case 6: return "Velocidad máxima";
            case 9: return "Desactivado";
            case 10: return "Activado";
            case 16: return "Entrada zona";
            case 19: return "Zumbador presionado";
            case 22:
            case 23:
            case 26: return "Alerta policía";
            case 24:
            case 25: return "Pánico";
            case 40: return "Proto Incendio";
            case 50: return "Whatsapp";
            default: return "Indeterminada";
        }
    }

    /**
     * Groups codes by icon rather than by label: 19 gets the police icon although its label
     * differs. Any code not listed, such as 3, falls back to the generic alarm drawable.
     */
    public static int getNombreIcono(int codalarma) {
        switch (codalarma) {
            case 24:
            case 25: return R.drawable.ic_alarma_panico;
            case 19:
            case 22:
            case 23:
            case 26: return R.drawable.ic_alarma_policia;
            case 40: return R.drawable.ic_alarma_incendio;
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 9:
            case 10:
            case 16: return R.drawable.ic_alarma_movil;
            case 50: return R.drawable.ic_alarma_whatsapp;
            default: return R.drawable.ic_alarma;
        }
    }

    public static boolean isNumeric(String cadena) {
        // Accepts an optional minus sign, digits, and an optional fraction with digits after the
        // point. "-12" and "3.5" pass, while "1.", ".5", "+1", "1e3" and null fail.
        return cadena != null && cadena.matches("-?\\d+(\\.\\d+)?");
    }

    // campos separados por '*' de un mensaje del WebSocket, conservando los vacios
    public static String[] ParseaCadena(String cadena) {
        if (cadena == null) return null;
        return cadena.split("\\*", -1);
    }
}
