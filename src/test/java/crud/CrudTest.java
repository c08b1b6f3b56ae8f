/*
 * Tests the Crud class against the live database named in db.properties. Before each test a new
 * connection is opened, and the table prueba is dropped and rebuilt with three rows. After each
 * test that connection is closed. Many expected counts and ids come straight from that seed, so
 * changing the seed rows means changing those numbers too. Methods that print are checked by
 * capturing System.out through capturarSalida.
 */
package crud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Pruebas de Crud sobre la base de datos MariaDB de db.properties, con una
 * tabla propia "prueba" de tres registros
 */
class CrudTest {

    /**
     * Reassigned before every test, so no test sees another test's connection
     */
    private Crud crud;

    @BeforeEach
    void prepararTabla() throws SQLException {
        crud = Crud.establecerConexionDesdeConfig("db.properties");
        try (Statement sentencia = crud.getConexion().createStatement()) {
            // Dropping first makes every test start from the same three rows, whatever an earlier
            // test inserted or deleted
            sentencia.execute("DROP TABLE IF EXISTS prueba");
            sentencia.execute("CREATE TABLE prueba (id INT AUTO_INCREMENT PRIMARY KEY, "
                    + "nombre VARCHAR(50), edad INT)");
            // Rows go in this order so auto-increment gives Ana id 1, Luis id 2 and Marta id 3;
            // the tests on obtenerPorId, eliminarPorId and the generated id 4 rely on it
            sentencia.execute("INSERT INTO prueba (nombre, edad) VALUES ('Ana', 30), ('Luis', 25), ('Marta', 41)");
        }
    }

    @AfterEach
    void cerrar() {
        crud.disconnect();
    }

    /**
     * Ejecuta la acción y devuelve lo que imprime en System.out
     */
    private static String capturarSalida(Runnable accion) {
        PrintStream original = System.out;
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        // The captured output is read with toString once the action ends
        System.setOut(new PrintStream(salida, true));
        try {
            accion.run();
        } finally {
            // Restored in finally so a failing action does not leave System.out redirected for
            // later tests
            System.setOut(original);
        }
        return salida.toString();
    }

    @Test
    void conectaDesdeConfigYDesconecta() {
        assertTrue(crud.isConnected());
        crud.disconnect();
        assertFalse(crud.isConnected());
    }

    @Test
    void insertaEnAmbasFormas() {
        assertTrue(crud.insertar("prueba", new String[]{"nombre", "edad"}, new Object[]{"Eva", 19}));
        assertTrue(crud.insertar("prueba", "nombre", "Juan", "edad", 52));
        assertEquals(19, crud.obtener("prueba", "nombre", "Eva").get("edad"));
        assertEquals(52, crud.obtener("prueba", "nombre", "Juan").get("edad"));
        assertEquals(5, crud.contarRegistros("prueba"));
    }

    @Test
    void actualizaEnAmbasFormasYDevuelveLosAfectados() {
        // Of the seed rows, Ana (30) and Marta (41) match >= 30, so two rows become edad 50, which
        // the consultar call below counts again
        assertEquals(2, crud.actualizar("prueba", "edad", ">=", 30, new String[]{"edad"}, new Object[]{50}));
        // After the where clause the varargs alternate column and value; only Luis matches, so one
        // row is changed
        assertEquals(1, crud.actualizar("prueba", "nombre", "=", "Luis", "nombre", "Luisa", "edad", 26));
        assertEquals(2, crud.consultar("prueba", "edad", "=", 50).size());
        assertEquals(26, crud.obtener("prueba", "nombre", "Luisa").get("edad"));
    }

    @Test
    void eliminaConOperadorPorIdYPorColumna() {
        // Only Luis (25) is under 28; then Ana goes by id, a second delete of id 1 finds nothing,
        // and removing Marta leaves zero rows
        assertEquals(1, crud.eliminar("prueba", "edad", "<", 28));
        assertTrue(crud.eliminarPorId("prueba", 1));
        assertFalse(crud.eliminarPorId("prueba", 1));
        assertTrue(crud.eliminar("prueba", "nombre", "Marta"));
        assertEquals(0, crud.contarRegistros("prueba"));
    }

    @Test
    void consultaYObtieneRegistros() {
        List<Map<String, Object>> mayores = crud.consultar("prueba", "edad", ">", 28);
        assertEquals(2, mayores.size());
        assertEquals("Luis", crud.obtenerPorId("prueba", 2).get("nombre"));
        assertEquals(3, crud.obtener("prueba", "nombre", "Marta").get("id"));
        assertEquals(3, crud.obtenerTodos("prueba").size());
        // A missing id is expected to give null, not an exception
        assertNull(crud.obtenerPorId("prueba", 99));
    }

    @Test
    void cuentaYCompruebaExistencia() {
        assertEquals(3, crud.contarRegistros("prueba"));
        assertTrue(crud.existeRegistro("prueba", "nombre", "Ana"));
        assertFalse(crud.existeRegistro("prueba", "nombre", "Pedro"));
    }

    @Test
    void ejecutaConsultaConParametro() {
        List<Map<String, Object>> resultados = crud.ejecutarConsulta(
                "SELECT nombre FROM prueba WHERE edad < ? ORDER BY nombre", 35);
        // Only Ana and Luis are under 35, and ORDER BY nombre fixes the order that the list
        // equality needs
        assertEquals(List.of(Map.of("nombre", "Ana"), Map.of("nombre", "Luis")), resultados);
    }

    @Test
    void obtenerTodosImprimeLaTabla() {
        String salida = capturarSalida(() -> crud.ObtenerTodos("prueba"));
        // The header nombre has six characters, so the five-letter Marta is expected with one
        // extra space of padding
        assertTrue(salida.contains("| nombre |"), salida);
        assertTrue(salida.contains("| Marta  |"), salida);
        assertTrue(salida.contains("+----+"), salida);
        // endsWith plus the line separator makes the count the last line printed
        assertTrue(salida.endsWith("3 registro(s) localizado(s)" + System.lineSeparator()), salida);
    }

    @Test
    void consultarImprimeSoloLosRegistrosQueCumplen() {
        List<Map<String, Object>> resultados = new ArrayList<>();
        // capturarSalida takes a Runnable with no result, so the lambda copies the returned rows
        // into this list
        String salida = capturarSalida(() -> resultados.addAll(crud.Consultar("prueba", "edad", ">=", 30)));
        assertEquals(2, resultados.size());
        assertTrue(salida.contains("| Ana    |") && salida.contains("| Marta  |"), salida);
        assertFalse(salida.contains("Luis"), salida);
        assertTrue(salida.contains("2 registro(s) localizado(s)"), salida);
        // With no match, the expected output is only this message, with no table
        assertEquals("No se localizaron resultados." + System.lineSeparator(),
                capturarSalida(() -> crud.Consultar("prueba", "edad", ">", 90)));
    }

    @Test
    void modoDebugImprimeLaSentenciaYLosParametros() {
        crud.setDebugMode(true);
        String salida = capturarSalida(() -> crud.insertar("prueba", "nombre", "Eva"));
        assertTrue(salida.contains("[DEBUG] SQL: INSERT INTO prueba (nombre) VALUES (?)"), salida);
        assertTrue(salida.contains("[DEBUG] Param 1: Eva"), salida);
        // The new row follows the three seeded ids, so its generated id is 4
        assertTrue(salida.contains("[DEBUG] ID generado: 4"), salida);
    }

    @Test
    void datosQueNoCoincidenNoEscribenNada() {
        // Column and value counts differ here and in the calls below; the last two checks confirm
        // nothing was written or changed
        assertFalse(crud.insertar("prueba", new String[]{"nombre", "edad"}, new Object[]{"Eva"}));
        assertFalse(crud.insertar("prueba", "nombre", "Eva", "edad"));
        assertEquals(0, crud.actualizar("prueba", "id", "=", 1, new String[]{"edad"}, new Object[]{1, 2}));
        assertEquals(0, crud.actualizar("prueba", "id", "=", 1, "edad"));
        assertEquals(3, crud.contarRegistros("prueba"));
        assertEquals(30, crud.obtenerPorId("prueba", 1).get("edad"));
    }

    @Test
    void fallosDeConexionYDeConfiguracion(@TempDir Path carpeta) throws IOException {
        String url = "jdbc:mysql://localhost:3306/crud";
        // A wrong password is expected to give null from both factories and false from connect,
        // not an exception
        assertNull(Crud.establecerConexion(url, "crud", "incorrecta"));
        assertFalse(new Crud(url, "crud", "incorrecta").connect());
        Path configuracion = carpeta.resolve("incorrecta.properties");
        Files.writeString(configuracion, "db.url=" + url + "\ndb.username=crud\ndb.password=incorrecta\n");
        assertNull(Crud.establecerConexionDesdeConfig(configuracion.toString()));
        assertNull(Crud.establecerConexionDesdeConfig("no-existe.properties"));
    }

    @Test
    void tablaInexistenteDevuelveVacio() {
        assertFalse(crud.insertar("no_existe", "nombre", "Eva"));
        assertEquals(0, crud.actualizar("no_existe", "id", "=", 1, "nombre", "Eva"));
        assertEquals(0, crud.eliminar("no_existe", "id", "=", 1));
        // Null column, operator and value are passed; with a missing table an empty list is still
        // expected
        assertTrue(crud.consultar("no_existe", null, null, null).isEmpty());
        assertEquals(0, crud.contarRegistros("no_existe"));
        assertFalse(crud.existeRegistro("no_existe", "id", 1));
        assertTrue(crud.ejecutarConsulta("SELECT * FROM no_existe WHERE id = ?", 1).isEmpty());
    }
}
