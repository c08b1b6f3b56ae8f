package crud;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Ejemplo de uso de la clase Crud sobre una tabla propia "personas". Se
 * conecta con los datos del archivo db.properties
 */
public class Ejemplo {

    public static void main(String[] args) throws SQLException {
        Crud crud = Crud.establecerConexionDesdeConfig("db.properties");
        if (crud == null) {
            return;
        }

        // Creación de la tabla del ejemplo a través de la conexión JDBC
        try (Statement sentencia = crud.getConexion().createStatement()) {
            sentencia.execute("DROP TABLE IF EXISTS personas");
            sentencia.execute("CREATE TABLE personas (id INT AUTO_INCREMENT PRIMARY KEY, "
                    + "nombre VARCHAR(50), edad INT)");
        }

        // Inserción con arrays y con pares atributo-valor
        crud.insertar("personas", new String[]{"nombre", "edad"}, new Object[]{"Ana", 30});
        crud.insertar("personas", "nombre", "Luis", "edad", 25);
        crud.insertar("personas", "nombre", "Marta", "edad", 41);

        crud.actualizar("personas", "nombre", "=", "Luis", "edad", 26);

        System.out.println("Todas las personas:");
        crud.ObtenerTodos("personas");

        System.out.println("Personas mayores de 28:");
        crud.Consultar("personas", "edad", ">", 28);

        System.out.println("Total de personas: " + crud.contarRegistros("personas"));
        System.out.println("¿Existe Marta? " + crud.existeRegistro("personas", "nombre", "Marta"));
        System.out.println("Menores de 30: "
                + crud.ejecutarConsulta("SELECT nombre, edad FROM personas WHERE edad < ?", 30));

        crud.eliminarPorId("personas", 1);
        System.out.println("Personas tras eliminar el id 1: " + crud.contarRegistros("personas"));

        crud.disconnect();
    }
}
