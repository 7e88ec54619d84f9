package br.gov.sp.barueri.AppBarueri;

/**
 * Checks of the citizen's documents before a contribution is sent.
 */
class Validador {

    /**
     * Brazilian CPF: 11 digits once dots and the dash are taken out, not all the same digit, and
     * both check digits right by the mod-11 rule (a remainder of 10 gives 0).
     */
    public static boolean isCPF(String cpf) {
        cpf = cpf.replace(".", "").replace("-", "");
        if (!cpf.matches("\\d{11}") || cpf.matches("(\\d)\\1{10}")) {
            return false;
        }
        // The first check digit weighs the 9 digits before it from 10 down to 2; the second
        // weighs the 10 before it from 11 down to 2.
        for (int digito = 9; digito < 11; digito++) {
            int soma = 0;
            for (int i = 0; i < digito; i++) {
                soma += (cpf.charAt(i) - '0') * (digito + 1 - i);
            }
            if ((soma * 10) % 11 % 10 != cpf.charAt(digito) - '0') {
                return false;
            }
        }
        return true;
    }

    /**
     * RM: digits only, once dots, dashes and spaces are taken out. Nothing more is known of its
     * rule, so no length or check digit is asked.
     */
    public static boolean isRM(String rm) {
        return rm.replaceAll("[.\\- ]", "").matches("\\d+");
    }
}
